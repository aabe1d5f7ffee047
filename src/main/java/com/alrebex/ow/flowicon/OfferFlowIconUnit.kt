/*
 * Loads one flow icon offer for a unit and hands it to the caller's listener. onOfferReady checks
 * SDK setup, the user id and whether a request is already running, then marks the unit as
 * requesting and either loads a cached offer or goes through reportTracking, with JSON responses
 * arriving in onRequestSuccess. Loading preloads the offer image on AsyncExecutor and, in the
 * preload callback, reuses or creates the FlowIconAdImpl kept per unit id in a shared map and
 * passes it to listener.success. Failures set state 2 and call listener.failure, except the
 * in-progress check, which leaves the state as it is.
 */
package com.alrebex.ow.flowicon

import com.alrebex.AppLifecycleManager
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.cache.database.entity.OfferOWFlowIcon
import com.alrebex.cache.database.repository.OfferRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.base.AbstractOWUnit
import com.alrebex.rcommonlib.ext.ImageLoadExt
import com.alrebex.rcommonlib.tools.AsyncExecutor
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class OfferFlowIconUnit(
    private val unitId: String,
    private val listener: RXSdkAd.RXOWFlowIconAdListener
) : AbstractOWUnit(unitId) {

    companion object {
        /**
         * Shared by all units in the process and keyed by unit id, so a second load for the same
         * unit reuses the earlier FlowIconAdImpl and overwrites its offer and request id.
         */
        private val instances = ConcurrentHashMap<String, FlowIconAdImpl>()
    }

    private val adInfo by lazy { RXAdInfo(unitId) }
    /**
     * Read inside the preload callback, so the ad receives whatever key is current when that
     * callback runs.
     */
    private var sessionKey: String = ""

    override fun onOfferReady() {
        if (!RXSDK.isInitialized()) {
            notifyFailure(RXError.NOT_INITIALIZED)
            return
        }
        if (RXWallImpl.getInstance().getUserId().isEmpty()) {
            notifyFailure(RXError.OW_USER_ID_IS_NULL)
            return
        }
        // 3 = request in progress, 1 = loaded, 2 = failed
        if (getLoadState() == 3) {
            listener.failure(adInfo, RXError.AD_REQUESTING)
            return
        }
        // A new key is made for each attempt that passes the checks above.
        sessionKey = createRequestId()
        setLoadState(3)
        // A cached offer skips the network path, so onRequestSuccess is not reached for this
        // attempt.
        val cached = OfferRepository.findFlowIcon(RXSDK.appID, this.unitId)
        if (cached != null) {
            loadOffer(cached, true)
            return
        }
        reportTracking()
    }

    override fun onRequestError(what: String, error: RXError) {
        notifyFailure(error)
    }

    override fun onRequestSuccess(what: String, json: String) {
        val offWrapper = OfferOWFlowIcon()
        // JSONObject throws JSONException for malformed text, and nothing here catches it.
        offWrapper.parseJson(unitId, JSONObject(json))

        if (!offWrapper.isParamsValid()) {
            notifyFailure(RXError.AD_ERROR_OFFER)
            return
        }
        // The object returned by saveFlowIcon, not offWrapper itself, is what gets loaded.
        loadOffer(OfferRepository.saveFlowIcon(offWrapper), false)
    }

    private fun loadOffer(offer: OfferOWFlowIcon, isCache: Boolean) {
        // State becomes 1 before the image preload starts, so a new onOfferReady during preload is
        // not stopped by the in-progress check.
        setLoadState(1)
        AsyncExecutor.execute { preloadImage(offer, this) }
    }

    private fun preloadImage(offer: OfferOWFlowIcon, unit: OfferFlowIconUnit) {
        val preloadImageUrl = offer.preloadImageUrl
        ImageLoadExt.preload(preloadImageUrl, AppLifecycleManager.getInstance().context) {
            val ad = if (instances.containsKey(unit.unitId)) {
                instances[unit.unitId]!!
            } else {
                instances[unit.unitId] = FlowIconAdImpl(unit.unitId)
                instances[unit.unitId]!!
            }
            ad.setOfferFlowIcon(offer)
            ad.setRequestId(unit.sessionKey)
            unit.listener.success(unit.adInfo, ad)
        }
    }

    private fun notifyFailure(error: RXError) {
        setLoadState(2)
        listener.failure(adInfo, error)
    }

    override fun getAdType(): Int {
        return 15
    }

}
