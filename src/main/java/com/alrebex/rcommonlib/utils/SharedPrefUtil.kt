/*
 * Reads and writes single values in private SharedPreferences files that the caller names. get and
 * put branch on the runtime type of the default or value, and the typed helpers only fix that
 * type. put saves with apply, so the write reaches disk asynchronously while later reads in the
 * process already see it.
 */
package com.alrebex.rcommonlib.utils

import android.content.Context

/**
 * Values in named SharedPreferences files; the default's type picks the getter.
 */
object SharedPrefUtil {

    @Suppress("UNCHECKED_CAST")
    fun <T> get(context: Context, file: String, key: String, default: T): T {
        val sp = context.getSharedPreferences(file, Context.MODE_PRIVATE)
        // A default that is not an Int, Long, Boolean or Float is read as a String, so it must be
        // a String or null.
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default as String?)
        } as T
    }

    fun put(context: Context, file: String, key: String, value: Any) {
        val editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
        // Types not listed, such as Double, are stored as their toString() text.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getString(context: Context, file: String, key: String, default: String): String = get(context, file, key, default)

    fun putString(context: Context, file: String, key: String, value: String) = put(context, file, key, value)

    fun getInt(context: Context, file: String, key: String, default: Int): Int = get(context, file, key, default)

    fun putInt(context: Context, file: String, key: String, value: Int) = put(context, file, key, value)

    fun getLong(context: Context, file: String, key: String, default: Long): Long = get(context, file, key, default)
}
