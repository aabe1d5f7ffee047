/*
 * Remembers in SharedPreferences whether the user accepted the terms, and sends tracking events
 * for the terms, authorization, risk popup and home page screens. Each event is tagged with the
 * unit id and resource id from the optional config. Acceptance is stored as the int 1 or 0 under a
 * fixed file name and key. The tracking methods do not depend on each other, except that two of
 * them emit the same home page impression event with different parameters.
 */
package com.alrebex.ow.mvp.model.impl

import android.content.Context
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.TermsModel
import com.alrebex.ow.track.EventTracker
import com.alrebex.ow.track.TrackManager
import com.alrebex.rcommonlib.utils.SharedPrefUtil

/**
 * With a null config, every event is sent with null unit and resource ids.
 */
class TermsModelImpl(
    private val config: OWConfig?
) : TermsModel {
    /**
     * Renaming either constant makes stored acceptances unreadable, so every user reads as not
     * accepted again.
     */
    companion object {
        private const val PREFS_NAME = "roulax_usp"
        private const val ACCEPT_KEY = "termes_accept"
    }

    override fun isTermsAccepted(context: Context): Boolean {
        // Only the stored value 1 counts as accepted. A missing entry returns the default 0 and
        // therefore false.
        return SharedPrefUtil.getInt(context, PREFS_NAME, ACCEPT_KEY, 0) == 1
    }

    override fun saveTermsAccepted(context: Context, accept: Boolean) {
        SharedPrefUtil.putInt(context, PREFS_NAME, ACCEPT_KEY, if (accept) 1 else 0)
    }

    override fun trackIconClick(index: Int) {
        // Only indexes 0 and 1 send an event; any other index does nothing.
        when (index) {
            0 -> {
                EventTracker.trackEvent("ow_hp_icon_click", config?.unitIdValue, config?.resourceIdValue)
            }
            1 -> {
                EventTracker.trackEvent("ow_ma_icon_click", config?.unitIdValue, config?.resourceIdValue)
            }
        }
    }

    override fun trackProtocolImpression() {
        EventTracker.trackEvent("ow_protoc_impression", config?.unitIdValue, config?.resourceIdValue)
    }

    override fun trackProtocolAcceptClick() {
        EventTracker.trackEvent("ow_protoc_accept_click", config?.unitIdValue, config?.resourceIdValue)
    }

    override fun trackProtocolRejectClick() {
        EventTracker.trackEvent("ow_protoc_reject_click", config?.unitIdValue, config?.resourceIdValue)
    }

    override fun trackProtocolIntImpression() {
        EventTracker.trackEvent("ow_protoc_int_impression", config?.unitIdValue, config?.resourceIdValue)
    }

    override fun trackProtocolIntYesClick() {
        EventTracker.trackEvent("ow_protoc_int_yes_click", config?.unitIdValue, config?.resourceIdValue)
    }

    override fun trackProtocolIntNoClick() {
        EventTracker.trackEvent("ow_protoc_int_no_click", config?.unitIdValue, config?.resourceIdValue)
    }

    override fun trackAuthImpression() {
        EventTracker.trackEvent("ow_auth_impression", config?.unitIdValue, config?.resourceIdValue)
    }

    override fun trackAuthAcceptClick() {
        EventTracker.trackEvent("ow_auth_accept_click", config?.unitIdValue, config?.resourceIdValue)
    }

    override fun trackAuthRejectClick() {
        EventTracker.trackEvent("ow_auth_reject_click", config?.unitIdValue, config?.resourceIdValue)
    }


    override fun trackRiskPopupImpression() {
        // This reuses the home page impression event name, with permission 3 where
        // trackHomePageImpression sends 2. The permission value is therefore the only thing that
        // tells the two apart.
        EventTracker.trackEventWithParams("ow_hp_impression", config?.unitIdValue, config?.resourceIdValue, mapOf("permission" to 3, "task" to 2))
        EventTracker.trackEvent("ow_risk_ppwindow_impression", config?.unitIdValue, config?.resourceIdValue)
    }

    override fun trackRiskPopupClick() {
        EventTracker.trackEvent("ow_risk_ppwindow_click", config?.unitIdValue, config?.resourceIdValue)
    }

    override fun trackHomePageImpression() {
        EventTracker.trackEventWithParams("ow_hp_impression", config?.unitIdValue, config?.resourceIdValue, mapOf("permission" to 2, "task" to 2))
        // This is the only method here that flushes TrackManager; the others leave queued events
        // as they are.
        TrackManager.instance.flush(false, false)
    }
}
