/*
 * Adds bid requests to SettingAdUnit. requestFromServer posts the ad type, unit id, bid floor and
 * cached offer count. Its listener turns each outcome into a call to onResponse or onRequestError,
 * tagged with the caller's what string. By default loadAd only refreshes the template when it is
 * stale.
 */
package com.alrebex.core

import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.cache.database.entity.OfferBase
import com.alrebex.cache.database.repository.OfferCacheRepository
import com.alrebex.http.HttpClient
import com.alrebex.out.RXAdInfo
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.nohttp.tools.Encryption
import com.alrebex.tools.SessionParams
import org.json.JSONException
import org.json.JSONObject

@Suppress("DEPRECATION")
abstract class BiddingAdUnit(private val unitId: String, private val bidFloor: Double) :
    SettingAdUnit(unitId) {

    /**
     * Returns the MD5 of the SDK user id joined to the current millisecond, so two calls within
     * the same millisecond give the same id.
     */
    protected fun generateRequestId(): String =
        Encryption.getMD5ForString("${RXSDK.RXUid}_${System.currentTimeMillis()}")

    /**
     * 请求错误事件处理
     */
    abstract fun onRequestError(what: String, error: RXError)

    /**
     * 请求成功事件处理
     */
    abstract fun onResponse(what: String, json: String)

    /**
     * 开始加载广告
     */
    open fun loadAd() {
        refreshTemplateIfStale()
    }

    /**
     * 解析响应
     */
    private fun parseResponse(what: String, ori: String) {
        // Status 1 with a non-empty ad_info array passes the array text to onResponse. Example:
        // {"status":1,"data":{"ad_info":[]}} records a server response and then reports NOT_BID.
        // Unparsable text reports SERVE_ERROR.
        try {
            val responseJson = JSONObject(ori)
            // A missing status gives -9999, which falls to the else branch below.
            val code = responseJson.optInt("status", -9999)
            val msg = responseJson.optString("msg", "unknown")
            when (code) {
                1 -> {
                    val data = responseJson.optJSONObject("data")
                    val adInfo = data?.optJSONArray("ad_info")
                    if (adInfo != null) {
                        // The server response is recorded before the empty check, so an empty
                        // array still counts as a response.
                        OfferCacheRepository.onServerResponse(unitId)
                        if (adInfo.length() > 0) {
                            onResponse(what, adInfo.toString())
                        } else {
                            onRequestError(what, RXError.NOT_BID)
                        }
                    } else {
                        // Status 1 without an ad_info array is reported with the numeric status
                        // and the server msg, and no response is recorded in the cache.
                        onRequestError(what, RXError(code, msg))
                    }
                }
                1006 -> {
                    onRequestError(what, RXError.APP_ID_NOT_MATCH)
                }
                else -> {
                    // Here the status is passed as a string, unlike the numeric code used in the
                    // status 1 branch.
                    onRequestError(what, RXError("$code", msg))
                }
            }
        } catch (e: JSONException) {
            onRequestError(what, RXError.SERVE_ERROR)
        }
    }

    /**
     * 请求广告数据
     */
    protected fun requestFromServer(what: String = "") {
        // The cached offer count for this unit is sent along with the bid floor in the request
        // parameters.
        val offerIds = OfferCacheRepository.getCachedOfferCount(unitId)
        HttpClient.request(
            "https://sdk.adserver.example/sdk/v1",
            SessionParams.forSdk(getAdType(), unitId, bidFloor, offerIds),
            object : RCustomResponseListener<String>() {
                override fun onCodeError(code: Int, response: Response<String>?) {
                    onRequestError(what, RXError(code, response?.get()))
                }

                override fun onRequestFailed(code: Int, response: Response<String>?) {
                    onRequestError(what, RXError(code, response?.get()))
                }

                override fun onRequestSucceed(code: Int, response: Response<String>?) {
                    // A null response ends here without calling onResponse or onRequestError.
                    if (response == null) return
                    // HTTP 204 is treated as no bid and recorded as a server response, like the
                    // empty ad_info path, but here the error callback runs first.
                    if (response.responseCode() == 204) {
                        onRequestError(what, RXError.NOT_BID)
                        OfferCacheRepository.onServerResponse(unitId)
                    } else {
                        parseResponse(what, response.get())
                    }
                }
            }
        )
    }

    /**
     * 应用竞价
     */
    protected fun applyOfferPrice(adInfo: RXAdInfo, offer: OfferBase) {
        // Only the price moves from the cached offer to the ad info.
        adInfo.price = offer.price
    }
}
