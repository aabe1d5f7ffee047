/*
 * Loads the offer wall setting for a unit through one lazily created shared instance and reports
 * the outcome to an optional listener. A call first checks that the SDK is initialized, refreshes
 * device state, and returns the cached setting when one exists. Only without a cached setting does
 * it fetch over HTTP, parse the JSON body, save the parsed setting to the cache and call back.
 * Every HTTP failure path reports onLoadFailed, with no retry at this level.
 */
package com.alrebex.ow.core

import com.alrebex.RXSDK
import com.alrebex.cache.database.entity.OWSetting
import com.alrebex.cache.database.repository.ConfigHelper
import com.alrebex.http.HttpClient
import com.alrebex.ow.core.manager.CommonParams
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.tools.SessionParams
import org.json.JSONObject

class OWManager private constructor() {

    companion object {
        /**
         * SYNCHRONIZED lazy makes concurrent first reads of instance share a single construction.
         */
        private val instanceHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OWManager()
        }

        val instance: OWManager by instanceHolder
    }

    interface LoadListener {

        fun onLoadSuccess(setting: OWSetting)

        fun onLoadFailed()

    }

    fun loadOWSetting(unitId: String, listener: LoadListener? = null) {
        if (!RXSDK.isInitialized()) {
            RXLogUtil.d("sdk has not been inited, offer wall setting loaded failed")
            listener?.onLoadFailed()
            return
        }
        CommonParams.fetchDeviceState()
        val setting = ConfigHelper.getOWSetting()
        // A cached setting ends the call with no network request and no freshness check, so later
        // calls reuse it once saved.
        if (setting != null) {
            listener?.onLoadSuccess(setting)
            return
        }
        HttpClient.request("https://owsdk-setting.sdk.example/unit/v1", SessionParams.forSetting(unitId),
            object : RCustomResponseListener<String>() {
                override fun onRequestSucceed(what: Int, response: Response<String>?) {
                    // A null response skips this block and ends in the failure report after it.
                    response?.let { it ->
                        var handled = false
                        try {
                            val json = JSONObject(it.get())
                            // A missing status is treated as the default status, which this code
                            // reads as failure.
                            val status = json.optInt("status", OWStatus.DEFAULT_STATUS)
                            // Status 2 and a missing status both take this branch, so only other
                            // status values reach the data parsing.
                            if (status == OWStatus.DEFAULT_STATUS) {
                                RXLogUtil.e("load ow setting failed: $status")
                                listener?.onLoadFailed()
                                // Because let is inline, this return leaves onRequestSucceed
                                // itself, skipping the trailing failure report.
                                return
                            }
                            val dataJson = json.optJSONObject("data")
                            // If fromJson returns null, handled stays false and control falls
                            // through to the failure log and onLoadFailed below.
                            val setting = OWSetting.fromJson("-1", dataJson)
                            setting?.let { owSetting ->
                                RXLogUtil.d("load ow setting success, save to cache, unitId: $unitId")
                                ConfigHelper.saveSetting(owSetting)
                                listener?.run {
                                    onLoadSuccess(owSetting)
                                    handled = true
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception in the try lands here, including a JSON parse error
                            // and one thrown by the listener's own onLoadSuccess, which then also
                            // gets onLoadFailed.
                            RXLogUtil.d("get ow setting failed: response get result failed, unitId: $unitId")
                            listener?.run {
                                onLoadFailed()
                                handled = true
                            }
                        }
                        // Set only when a listener ran, so one callback is not followed by the
                        // trailing failure report.
                        if (handled) return
                    }
                    // Also reached when the setting parsed to null, not only for a null response.
                    RXLogUtil.d("get ow setting failed: response is null, unitId: $unitId")
                    listener?.onLoadFailed()
                }

                override fun onRequestFailed(what: Int, response: Response<String>?) {
                    listener?.onLoadFailed()
                }

                override fun onCodeError(what: Int, response: Response<String>?) {
                    listener?.onLoadFailed()
                }
            })
    }
}
