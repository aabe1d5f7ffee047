/*
 * Keeps a registry of live flow icons by unit id, each in a FlowLayout added to the activity's
 * decor view. create must run first: show, hide, remove and getActivity look the unit up and do
 * nothing, or return null, when it is absent. create, show, hide and remove set the FlowInternal's
 * isCreated and isShow flags before telling the listener. The FlowLayout reports touch and drag
 * steps to the FlowInternal's drag listener and moves itself while dragging.
 */
package com.alrebex.ow.flowicon.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alrebex.RXError
import com.alrebex.out.RXAdInfo
import com.alrebex.out.ow.flowicon.OWFlowConfig
import com.alrebex.ow.flowicon.manager.internal.FlowInternal
import com.alrebex.ow.flowicon.manager.template.RXFlowIconBaseTemplate
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * Floats one flow icon per unit over its activity's window, at the config's absolute location or
 * else its percent location (below the status bar unless immersionStatusBar), lets the finger drag
 * it when dragEnable, and tells the config's event listener of each step.
 */
internal object FlowIconManager {

    /**
     * The activity is held weakly, so a registered icon does not keep a destroyed activity alive.
     */
    private class Flow(val activity: WeakReference<Activity>, val layout: FlowLayout, val config: OWFlowConfig)

    /**
     * Keyed by unit id, so a later create for the same unit replaces the entry here.
     */
    private val flows = ConcurrentHashMap<String, Flow>()

    fun create(activity: Activity, unitId: String, template: RXFlowIconBaseTemplate, config: OWFlowConfig, internal: FlowInternal) {
        val root = activity.window?.decorView as? ViewGroup
        /**
         * A missing decor view or a finishing activity stops here with onCreateError; nothing is
         * registered and the flags stay as they were.
         */
        if (root == null || activity.isFinishing) {
            config.flowEventListener?.onCreateError(RXAdInfo(unitId), RXError(RXError.ERROR_CODE_AD_CREATE, "No window for the flow icon"))
            return
        }
        val layout = FlowLayout(activity, config, internal)
        layout.addView(template)
        root.addView(layout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val metrics = activity.resources.displayMetrics
        /**
         * top is the status bar's height, or 0 when immersionStatusBar lets the icon sit under the
         * status bar.
         */
        val top = if (config.immersionStatusBar) 0 else statusBarHeight(activity)
        if (config.customAbsoluteLocation) {
            layout.x = config.absoluteLocation.first.toFloat()
            layout.y = (config.absoluteLocation.second + top).toFloat()
        } else {
            // Percent places the icon in the space left after its own size, so 0 puts it at one
            // edge and 100 at the other. With width 1080, icon 200 and percent 100, x = 880. With
            // height 1920, top 60, icon 200 and percent 50, y = 60 + 1660 / 2 = 890.
            layout.x = (metrics.widthPixels - config.width) * config.percentLocation.first / 100f
            layout.y = top + (metrics.heightPixels - top - config.height) * config.percentLocation.second / 100f
        }
        flows[unitId] = Flow(WeakReference(activity), layout, config)
        internal.isCreated = true
        internal.isShow = true
        config.flowEventListener?.onCreated(RXAdInfo(unitId))
    }

    fun show(internal: FlowInternal) {
        val flow = flows[internal.unitId] ?: return
        flow.layout.visibility = View.VISIBLE
        internal.isShow = true
        flow.config.flowEventListener?.onShow(RXAdInfo(internal.unitId))
    }

    fun hide(internal: FlowInternal) {
        val flow = flows[internal.unitId] ?: return
        flow.layout.visibility = View.GONE
        internal.isShow = false
        flow.config.flowEventListener?.onHide(RXAdInfo(internal.unitId))
    }

    fun remove(internal: FlowInternal) {
        // The map entry is removed first, so a second remove for the same unit does nothing.
        val flow = flows.remove(internal.unitId) ?: return
        (flow.layout.parent as? ViewGroup)?.removeView(flow.layout)
        internal.isCreated = false
        internal.isShow = false
        flow.config.flowEventListener?.onDismiss(RXAdInfo(internal.unitId))
    }

    fun getActivity(internal: FlowInternal): Activity? = flows[internal.unitId]?.activity?.get()

    fun removeIfFinishing(activity: Activity, internal: FlowInternal) {
        // Compares with the registered activity, so another activity finishing leaves the icon
        // alone.
        if (activity.isFinishing && getActivity(internal) == activity) {
            remove(internal)
        }
    }

    private fun statusBarHeight(context: Context): Int {
        // Looks the platform dimen up by name; without it the height is 0 and nothing is shifted.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Holds the icon; reports touch start/end, and past the touch slop takes the move over as a drag.
     */
    @SuppressLint("ViewConstructor")
    private class FlowLayout(context: Context, private val config: OWFlowConfig, private val internal: FlowInternal) :
        FrameLayout(context) {

        /**
         * How far, in pixels, the finger must move before a move counts as a drag.
         */
        private val slop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startX = 0f
        private var startY = 0f

        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startX = x
                    startY = y
                    internal.isDrag = false
                    internal.flowDragListener.onTouchStart(this, event)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> internal.flowDragListener.onTouchEnd(this)
            }
            return super.dispatchTouchEvent(event)
        }

        /**
         * Returning true takes the rest of the gesture from the children, which get a cancel, and
         * sends it to onTouchEvent.
         */
        override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
            config.dragEnable && event.actionMasked == MotionEvent.ACTION_MOVE &&
                    (abs(event.rawX - downX) > slop || abs(event.rawY - downY) > slop)

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Uses raw screen coordinates, since the layout moves under the finger. The first move
            // of a drag fires onDragStart once.
            if (event.actionMasked == MotionEvent.ACTION_MOVE && config.dragEnable) {
                if (!internal.isDrag) {
                    internal.isDrag = true
                    internal.flowDragListener.onDragStart(this)
                }
                x = startX + event.rawX - downX
                y = startY + event.rawY - downY
                internal.flowDragListener.onDrag(this, event)
            }
            // Consumes every event, so the layout keeps getting the gesture even when no child
            // took the down.
            return true
        }
    }
}
