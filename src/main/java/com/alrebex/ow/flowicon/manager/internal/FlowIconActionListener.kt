package com.alrebex.ow.flowicon.manager.internal

import android.view.MotionEvent
import android.view.View

/**
 * Drag callbacks: onDragStart gets the dragged view, and onDrag gets each motion event; touch
 * start and end frame every touch of the icon.
 */
internal interface FlowIconActionListener {
    fun onDrag(view: View, motionEvent: MotionEvent)

    fun onDragStart(view: View)

    fun onTouchStart(view: View, event: MotionEvent)

    fun onTouchEnd(view: View)
}
