/*
 * Click listener that forwards a click to onSingleClick only when more than interval milliseconds
 * have passed since the last forwarded click, and sends faster clicks to onDoubleClick.
 */
package com.alrebex.ow.tools

import android.view.View

abstract class DebouncedClickListener(private val interval: Long = 500L) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // Rejected clicks don't reset the timer. With interval 500, clicks at 1000, 1400 and 1600
        // give single, double and single.
        if (currentTime - lastClickTime > interval) {
            lastClickTime = currentTime
            onSingleClick(v)
        } else {
            onDoubleClick(v)
        }
    }

    abstract fun onSingleClick(v: View?)

    fun onDoubleClick(v: View?) {

    }
}
