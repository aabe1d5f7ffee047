/*
 * Declares one callback that receives each motion event passed to it.
 */
package com.alrebex.ow.flowicon.manager.internal

import android.view.MotionEvent

internal interface TouchListener {
    fun onTouch(motionEvent: MotionEvent)
}
