/*
 * Helpers that drop nulls from a collection, tell whether the caller runs on the main looper's
 * thread, and run a block depending on a Boolean.
 */
package com.alrebex.rcommonlib.utils

import android.os.Looper

/**
 * 返回非null数据
 */
inline fun <T:Any> filterNotNull(other: Collection<T?>): List<T> {
    return other.filterNotNullTo(ArrayList<T>(other.size))
}
inline val isNotMainThread  get():Boolean{
    return !isMainThread
}
inline val isMainThread  get():Boolean{
    return Looper.myLooper() == Looper.getMainLooper()
}
/**
 * The receiver comes back unchanged, so calls chain, as in ok.runIfTrue { a() }.runIfFalse { b()
 * }.
 */
inline fun Boolean.runIfTrue(blockTrue: () -> Unit): Boolean {
    if (this) blockTrue()
    return this
}

inline fun Boolean.runIfFalse(blockFalse: () -> Unit): Boolean {
    if (!this) blockFalse()
    return this
}
