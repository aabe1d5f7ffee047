/*
 * Wraps another FlowIconActionListener and forwards each of the four callbacks to it unchanged,
 * with the same view and event arguments, adding no behavior of its own.
 */
package com.alrebex.ow.flowicon.manager.internal.rxdefault

import android.view.MotionEvent
import android.view.View

import com.alrebex.ow.flowicon.manager.internal.FlowIconActionListener

internal class FlowDragListenerProxy(private val proxy: FlowIconActionListener) : FlowIconActionListener {
    override fun onDrag(view: View, motionEvent: MotionEvent) {
        proxy.onDrag(view, motionEvent)
    }

    override fun onDragStart(view: View) {
        proxy.onDragStart(view)
    }

    override fun onTouchStart(view: View, event: MotionEvent) {
        proxy.onTouchStart(view, event)
    }

    override fun onTouchEnd(view: View) {
        proxy.onTouchEnd(view)
    }
}
