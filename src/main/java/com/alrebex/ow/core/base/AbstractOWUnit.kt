/*
 * Base for offer wall units: load records a render event, ensures the setting is loaded through
 * OWManager and then calls onOfferReady. Subclasses call reportTracking, whose response is parsed
 * by handleResponse and routed to onRequestSuccess or onRequestError. The what string passed into
 * reportTracking is handed unchanged to whichever callback fires, so callers can tell requests
 * apart.
 */
package com.alrebex.ow.core.base

import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.cache.database.entity.OWSetting
import com.alrebex.core.SettingAdUnit
import com.alrebex.http.HttpClient
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.OWManager
import com.alrebex.ow.track.EventTracker
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.nohttp.tools.Encryption
import com.alrebex.tools.SessionParams
import org.json.JSONException
import org.json.JSONObject

abstract class AbstractOWUnit(private val unitId: String) : SettingAdUnit(unitId) {

    protected fun createRequestId(): String {
        // Two calls in the same millisecond for the same uid yield the same id.
        return Encryption.getMD5ForString(RXSDK.RXUid + "_" + System.currentTimeMillis())
    }

    abstract fun onRequestError(what: String, error: RXError)

    @Throws(JSONException::class)
    abstract fun onRequestSuccess(what: String, json: String)

    open fun load() {
        EventTracker.trackEvent("ow_unit_render", unitId)
        OWManager.instance.loadOWSetting(unitId, object : OWManager.LoadListener {
            override fun onLoadFailed() {
                // Setting failures carry an empty what, the same default reportTracking uses.
                onRequestError("", RXError.OW_REQUEST_FAILED)
            }

            override fun onLoadSuccess(setting: OWSetting) {
                onOfferReady()
            }

        })
    }

    abstract fun onOfferReady()

    protected fun reportTracking(what: String = "") {
        HttpClient.request("https://owsdk-tracking.sdk.example/request",
            SessionParams.buildTrackingParams(getAdType(), unitId, RXWallImpl.getInstance().getUserId()),
            object : RCustomResponseListener<String>() {
                override fun onRequestFailed(code: Int, response: Response<String>?) {
                    onRequestError(what, RXError(code, response?.get()))
                }

                override fun onRequestSucceed(code: Int, response: Response<String>?) {
                    // A null response reaches neither onRequestSuccess nor onRequestError.
                    response?.let {
                        // HTTP 204 means no content, reported as NOT_BID without parsing a body.
                        if (it.responseCode() == 204) {
                            onRequestError(what, RXError.NOT_BID)
                        } else {
                            handleResponse(what, it.get())
                        }
                    }
                }

                override fun onCodeError(code: Int, response: Response<String>?) {
                    onRequestError(what, RXError(code, response?.get()))
                }
            })
    }

    private fun handleResponse(what: String, ori: String) {
        try {
            val json = JSONObject(ori)
            // A missing status reads as -9999 and ends in the else branch with msg, which defaults
            // to unknown.
            val status = json.optInt("status", -9999)
            val msg = json.optString("msg", "unknown")
            when (status) {
                // Status 1 with a non-empty data object succeeds with that object re-serialized;
                // an empty object is NOT_BID; missing or non-object data is an error built from
                // status and msg.
                1 -> {
                    val data = json.optJSONObject("data")
                    if (data!= null) {
                        if (data.length() > 0) {
                            onRequestSuccess(what, data.toString())
                        } else {
                            onRequestError(what, RXError.NOT_BID)
                        }
                    } else {
                        onRequestError(what, RXError(status, msg))
                    }
                }

                1006 -> {
                    onRequestError(what, RXError.APP_ID_NOT_MATCH)
                }

                else -> {
                    // Here the status goes into RXError as a string, unlike the integer form used
                    // under status 1.
                    onRequestError(what, RXError(status.toString(), msg))
                }
            }
        } catch (e: JSONException) {
            // Catches parse errors and, since onRequestSuccess is declared to throw JSONException,
            // a subclass's own parsing failure too.
            onRequestError(what, RXError.SERVE_ERROR)
        }
    }
}
