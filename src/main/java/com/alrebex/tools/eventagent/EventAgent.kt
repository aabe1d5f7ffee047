package com.alrebex.tools.eventagent

import android.content.Context
import com.alrebex.track.Tracker

/**
 * Reports an ad unit's events (load, show, failure) through the SDK's tracker, with the unit, offer and request
 * they belong to.
 */
object EventAgent {

    /**
     * Null until init. Tracker leaves null values out, so events sent before init carry no app_id.
     */
    private var appId: String? = null

    fun init(context: Context, appId: String?) {
        this.appId = appId
    }

    fun report(
        eventId: String, unitId: String, templateId: String?, offerId: String?, requestId: String?, reqTimes: Int,
        msg: String? = null
    ) = report(eventId, unitId, templateId, offerId, requestId, reqTimes, msg?.let { mapOf("msg" to it) })

    fun report(
        eventId: String, unitId: String, templateId: String?, offerId: String?, requestId: String?, reqTimes: Int,
        params: Map<String, Any>?
    ) {
        Tracker.getInstance().track(
            eventId,
            mapOf(
                "app_id" to appId, "unit_id" to unitId, "template_id" to templateId, "offer_id" to offerId,
                "request_id" to requestId, "req_times" to reqTimes
            ) + params.orEmpty()
        )
    }
}
