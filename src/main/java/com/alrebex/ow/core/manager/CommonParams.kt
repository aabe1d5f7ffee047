/*
 * Fetches a device state from a server and keeps two codes from it in memory for event parameters.
 * fetchDeviceState sends the ad id and the TinsotSDK ru id to the device state URL after
 * AreaDomainManager rewrites it, and the listener parses the response's data object into
 * statusCode and deviceCode. getDeviceStateParams includes only non-empty codes, and params adds
 * them after the tracker's common info, so on a clashing key the device state value wins.
 */
package com.alrebex.ow.core.manager

import com.alrebex.AppLifecycleManager
import com.alrebex.http.HttpClient
import com.alrebex.ow.track.OWTracker
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.utils.DensityUtils
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.tinsot.TinsotSDK
import org.json.JSONObject

object CommonParams {

    //device state api.
    private const val DEVICE_STATE_URL = "https://api.offerwall.example/devstate"

    private var statusCode: String = ""
    private var deviceCode: String = ""

    private fun parseDeviceState(rsp: String) {
        try {
            // If data is missing the codes keep their earlier values; a JSON parse error leaves
            // them unchanged as well.
            val data = JSONObject(rsp).optJSONObject("data")
            if (data != null) {
                statusCode = data.optString("u_stat_list")
                deviceCode = data.optString("d_stat")
            }
            RXLogUtil.d("refresh tinsot code statusCode=$statusCode, deviceCode=$deviceCode")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun fetchDeviceState() {
        var ruId = ""
        try {
            // Any Throwable from the SDK is swallowed, and the request then goes out with an empty
            // fpid.
            ruId = TinsotSDK.getRuId()
        } catch (ignored: Throwable) {

        }
        HttpClient.request(
            AreaDomainManager.applyAreaDomain(DEVICE_STATE_URL),
            mapOf(
                "adid" to DensityUtils.getAdId(AppLifecycleManager.getInstance().context),
                "fpid" to ruId
            ),
            DeviceStateResponseListener()
        )
    }

    private class DeviceStateResponseListener : RCustomResponseListener<String>() {
        override fun onRequestSucceed(what: Int, response: Response<String>?) {
            if(response == null){
                return
            }
            // A null body is skipped, so the codes stay as they were.
            val result = response.get() ?: return
            parseDeviceState(result)
        }

        override fun onRequestFailed(what: Int, response: Response<String>?) {

        }

        override fun onCodeError(what: Int, response: Response<String>?) {

        }

    }

    /**
     * The common params of the wall's events: the wall session's ids and the device state.
     */
    fun params(): Map<String, Any?> = OWTracker.getInstance().commonInfo() + getDeviceStateParams()

    fun getDeviceStateParams(): MutableMap<String, String> {
        val params = mutableMapOf<String, String>()
        // Codes still empty, as before any successful fetch, are left out instead of being sent as
        // empty values.
        if (statusCode.isNotEmpty()) {
            params["status_code"] = statusCode
        }
        if (deviceCode.isNotEmpty()) {
            params["device_code"] = deviceCode
        }
        return params
    }

}
