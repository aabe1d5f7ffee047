/*
 * Writes debug and error log lines under a fixed tag prefix plus an optional suffix; a null
 * message is logged as the text "null".
 */
package com.alrebex.rcommonlib.utils

import android.util.Log

internal object RXLogUtil {

    private const val LOG_TAG = "Roulax_SDK"

    fun d(msg: Any?, tag: String = "") {
        Log.d("$LOG_TAG$tag", msg.toString())
    }

    fun e(msg: Any?, tag: String = "") {
        Log.e("$LOG_TAG$tag", msg.toString())
    }
}
