package com.alrebex.rcommonlib.tools

import android.content.Context

/**
 * Holds the application context for the common tools.
 */
object ToolsManager {

    var context: Context? = null
        private set

    fun init(context: Context) {
        // Keeping the application context means no Activity is held alive here.
        this.context = context.applicationContext
    }
}
