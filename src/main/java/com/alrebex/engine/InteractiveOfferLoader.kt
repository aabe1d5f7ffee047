/*
 * Loads one interactive offer for a unit, either from the local cache or from the server, and
 * shows it through ClickController. load picks the source: a cached offer that is valid under the
 * Setting is used at once, while a stale one is deleted and a network request follows. A
 * successful response is parsed into an OfferInteractive, kept in memory and cached. Each step
 * emits an rx_c2i_* event tagged with the requestId made in load. show needs a loaded offer, and
 * the nested listeners relay jump results and close events back to the caller.
 */
package com.alrebex.engine

import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.cache.database.entity.OfferInteractive
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.InteractiveRepository
import com.alrebex.cache.database.repository.RequestTimesRepository
import com.alrebex.click2.ClickController
import com.alrebex.click2.bean.ClickableBean
import com.alrebex.click2.listener.EmptyAdInteractionListener
import com.alrebex.http.HttpClient
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.nohttp.tools.Encryption
import com.alrebex.tools.SessionParams
import com.alrebex.tools.eventagent.EventAgent
import org.json.JSONException
import org.json.JSONObject

class InteractiveOfferLoader(
    private val adType: Int,
    private val unitId: String,
    private val setting: Setting,
    private val bidFloor: Double
) {

    /**
     * Set only by a valid cache hit or a parsed response. Failures never clear it, so an offer
     * from an earlier load survives a later failed one.
     */
    private var interactiveOffer: OfferInteractive? = null

    private var requestId = ""

    fun hasOffer(): Boolean {
        return interactiveOffer != null
    }

    /**
     * 请求广告
     */
    fun load() {
        // MD5 of the user id plus the current time, so each load gets a new id that every event
        // uses until the next load.
        requestId = Encryption.getMD5ForString(RXSDK.RXUid + "_" + System.currentTimeMillis())
        EventAgent.report(
            "rx_c2i_load",
            unitId,
            null,
            null,
            requestId,
            0,
            null as String?,
        )

        val cacheOffer = InteractiveRepository.getByUnitId(unitId)
        if (cacheOffer != null) {
            // 缓存不失效的化直接拿来用
            if (cacheOffer.isCacheValid(setting)) {
                interactiveOffer = cacheOffer
                EventAgent.report(
                    "rx_c2i_load_success",
                    unitId,
                    null,
                    interactiveOffer?.offerId,
                    requestId,
                    0,
                )
            } else {
                // A stale cache entry is deleted before a replacement is fetched.
                InteractiveRepository.deleteByUnitId(unitId)
                requestOffer()
            }
        } else {
            requestOffer()
        }
    }

    private fun requestOffer() {
        // Per-unit request counter. It is passed to the session params and the pre-load event, and
        // it is refreshed on a 204 reply or when an ad_info array arrives.
        val times = RequestTimesRepository.incrementRequestTimes(unitId)
        EventAgent.report(
            "rx_c2i_pre_load",
            unitId,
            null,
            null,
            requestId,
            times,
        )

        val params = mutableMapOf<String, Any?>()
        params.putAll(SessionParams.buildParams(adType, unitId, bidFloor, times))
        // Added on top of the shared session params.
        params["inc_traffic"] = 1

        HttpClient.request("https://sdk.example/sdk/v1", params, object : RCustomResponseListener<String>() {

            // Both error callbacks report a failure carrying the HTTP code and the body, if any.
            override fun onCodeError(code: Int, response: Response<String>?) {
                reportLoadFailure(RXError(code, response?.get()))
            }

            override fun onRequestFailed(code: Int, response: Response<String>?) {
                reportLoadFailure(RXError(code, response?.get()))
            }

            override fun onRequestSucceed(code: Int, response: Response<String>?) {
                // A null response is ignored and produces no event.
                if (response != null) {
                    // HTTP 204 means no bid: a failure is reported and the request counter is
                    // refreshed.
                    if (response.responseCode() == 204) {
                        reportLoadFailure(RXError.NOT_BID)
                        RequestTimesRepository.refreshRequestTimes(unitId)
                    } else {
                        parseOfferResponse(response.get())
                    }
                }
            }
        })
    }

    private fun parseOfferResponse(ori: String) {
        try {
            val obj = JSONObject(ori)
            // A missing status reads as -9999 and a missing msg as "unknown", and both fall into
            // the generic error branch.
            val code = obj.optInt("status", -9999)
            val msg = obj.optString("msg", "unknown")
            if (code == 1) {
                val adDataObj = obj.optJSONObject("data")
                val adInfoList = adDataObj?.optJSONArray("ad_info")
                if (adInfoList != null) {
                    RequestTimesRepository.refreshRequestTimes(unitId)

                    if (adInfoList.length() > 0) {
                        // Only the first entry is used; for example, three ads in ad_info still
                        // cache just index 0.
                        val offerObj: JSONObject = adInfoList.getJSONObject(0)
                        cacheOfferFromJson(offerObj)
                    } else {
                        reportLoadFailure(RXError.NOT_BID)
                    }
                } else {
                    // Status 1 without data.ad_info is reported with the numeric status and msg.
                    reportLoadFailure(RXError(code, msg))
                }
            } else if (code == 1006) {
                // Status 1006 maps to APP_ID_NOT_MATCH; any other status becomes an error with the
                // status as text.
                reportLoadFailure(RXError.APP_ID_NOT_MATCH)
            } else {
                reportLoadFailure(RXError(code.toString(), msg))
            }
        } catch (e: JSONException) {
            // Malformed JSON, or an ad_info entry that is not an object, ends as SERVE_ERROR.
            reportLoadFailure(RXError.SERVE_ERROR)
        }
    }

    private fun cacheOfferFromJson(json: JSONObject) {
        val offer = OfferInteractive()
        offer.parseJson(json)
        // Stamped with this loader's unit id and request id, so the cached copy is tied to this
        // load.
        offer.unitId = unitId
        offer.requestId = requestId

        interactiveOffer = offer
        InteractiveRepository.cacheOffer(offer)

        EventAgent.report(
            "rx_c2i_load_success",
            unitId,
            null,
            offer.offerId,
            requestId,
            0
        )
    }

    /**
     * Only reports the failure; the in-memory offer is left as it is.
     */
    private fun reportLoadFailure(error: RXError) {
        EventAgent.report(
            "rx_c2i_load_failure",
            unitId,
            null,
            null,
            requestId,
            0,
            error.msg
        )
    }

    /**
     * With an offer, hands it to ClickController with listeners that route jump results to
     * clickCallback and closing to closeCallback, then reports the show. Without one,
     * clickCallback gets false at once and closeCallback is never called.
     */
    fun show(clickCallback: ((Boolean) -> Unit), closeCallback: () -> Unit) {
        interactiveOffer?.let { offer ->
            val controller = ClickController(offer.unitId)
            controller.handleClick(offer, JumpResultListener(clickCallback, this), ClickCloseListener(closeCallback, this))
            EventAgent.report(
                "rx_c2i_show",
                unitId,
                null,
                interactiveOffer?.offerId,
                requestId,
                0,
            )
        } ?: run {
            clickCallback.invoke(false)
        }
    }

    /**
     * Forwards jump outcomes: success gives true and removes the unit's cached offer, and failure
     * gives false. The other click steps are ignored.
     */
    class JumpResultListener(
        private val clickCallback: ((Boolean) -> Unit),
        private val loader: InteractiveOfferLoader
    ) : com.alrebex.click2.listener.ClickJumpListener {

        override fun onStart(pClickableBeanInterface: ClickableBean?) {
        }

        override fun onJump2TargetSuccess(pClickableBeanInterface: ClickableBean?, jumpResult: ClickableBean.JumpResult?) {
            clickCallback.invoke(true)

            // Only the stored copy is removed; interactiveOffer stays set, so hasOffer keeps
            // returning true.
            InteractiveRepository.deleteByUnitId(loader.unitId)
        }

        override fun onJump2TargetFailure(pClickableBeanInterface: ClickableBean?, jumpResult: ClickableBean.JumpResult?) {
            clickCallback.invoke(false)
        }

        override fun onClickJumpSuccess(pClickableBeanInterface: ClickableBean?, jumpResult: ClickableBean.JumpResult?) {
        }

        override fun onClickJumpFailure(pClickableBeanInterface: ClickableBean?, jumpResult: ClickableBean.JumpResult?) {
        }
    }

    class ClickCloseListener(
        private val closeCallback: () -> Unit,
        private val loader: InteractiveOfferLoader
    ) : EmptyAdInteractionListener() {

        /**
         * Calls closeCallback first, then logs the close with the loader's current offer id and
         * request id.
         */
        override fun onAdClosed() {
            closeCallback.invoke()

            EventAgent.report(
                "rx_c2i_close",
                loader.unitId,
                null,
                loader.interactiveOffer?.offerId,
                loader.requestId,
                0,
            )
        }
    }
}
