package com.alrebex.out.ow.flowicon

import android.app.Activity

/**
 * A loaded flow icon: floats over an activity until dismissed.
 */
interface RXOWFlowIconAd {
    fun show(activity: Activity)
    /**
     * hide keeps the icon so it can be shown again; dismiss ends it.
     */
    fun hide()
    fun dismiss()
    /**
     * The config sets size, location, dragging and the event listener.
     */
    fun setOWFlowConfig(config: OWFlowConfig)
}
