/*
 * Loads a single native icon for a unit. onOfferReady checks the SDK, the user id and whether a
 * load is running. It then creates a request id, starts a 5000 ms queue, sets state 3 and serves a
 * still-valid cached icon, otherwise it sends a tracking request. A valid answer is saved and
 * delivered as OWNativeIconAd, and errors, invalid answers and the timeout go through
 * onLoadFailed. The first timeout sets timedOut, which suppresses later success and failure
 * callbacks.
 */
package com.alrebex.ow.nativeicon

import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.cache.database.entity.OfferOWNativeIcon
import com.alrebex.cache.database.repository.OWNativeIconRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.base.AbstractOWUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class OWNativeIconAdLoader(
    private val mUnitId: String,
    private val adListener: RXSdkAd.RXOWNativeIconAdListener
) : AbstractOWUnit(mUnitId) {
    /**
     * Set anew on each load in onOfferReady; onRequestSuccess and onLoadSuccess read it with !!.
     */
    private var requestId: String? = null
    private val lazyAdInfo by lazy { RXAdInfo(mUnitId) }
    override fun getAdType(): Int = 14

    private val timedOut = AtomicBoolean(false)

    override fun onOfferReady() {
        if (!RXSDK.isInitialized()) {
            onLoadFailed(RXError.NOT_INITIALIZED, false)
            return
        }

        if (RXWallImpl.getInstance()
                .getUserId().isEmpty()
        ) {
            onLoadFailed(RXError.OW_USER_ID_IS_NULL, false)
            return
        }
        // A running load is refused directly, not through onLoadFailed, so its queue and state 3
        // stay intact.
        if (getLoadState() == 3) {
            adListener.failure(getAdInfo(), RXError.AD_REQUESTING)
            return
        }

        requestId = createRequestId()
        startQueue(5000)
        setLoadState(3)
        // A cached icon ends the load without a network request; success is reported only if no
        // timeout came first.
        loadCachedIcon()?.let {
            if (!timedOut.get()) {
                clearQueue()
                onLoadSuccess(it)
            }
            return
        }
        reportTracking()
    }


    override fun onRequestSuccess(what: String, responseData: String) {
        val offerIcon = OfferOWNativeIcon()
        offerIcon.unitId = mUnitId
        // requestId is set in onOfferReady before any request.
        offerIcon.requestId = requestId!!

        offerIcon.parseJson(mUnitId, JSONObject(responseData))
        if (offerIcon.isParamsValid()) {
            // Saved before the timeout check, so an answer arriving late is still cached for the
            // next load.
            OWNativeIconRepository.saveNativeIcon(offerIcon)

            if (!timedOut.get()){
                clearQueue()
                onLoadSuccess(offerIcon)
            }
        } else {
            onLoadFailed(RXError.AD_ERROR_OFFER, false)
        }
    }


    override fun onRequestError(what: String, error: RXError) {
        onLoadFailed(error, false)
    }

    /**
     * After 5000 ms without an answer the load fails with AD_LOAD_TIMEOUT; later answers are not
     * reported.
     */
    override fun onTimeout() {
        onLoadFailed(RXError.AD_LOAD_TIMEOUT, true)
    }

    /**
     * The queue is cleared and state 2 set in every case, but the listener hears at most one
     * failure. Example: a timeout and then an error reports only AD_LOAD_TIMEOUT.
     */
    private fun onLoadFailed(error: RXError, isTimeOut: Boolean) {
        clearQueue()
        setLoadState(2)
        if (timedOut.get()) return
        if (isTimeOut) {
            timedOut.set(true)
        }
        adListener.failure(getAdInfo(), error)

    }

    private fun onLoadSuccess(offer: OfferOWNativeIcon) {
        adListener.success(getAdInfo(), OWNativeIconAd(requestId!!, offer))
        // State 1 is set only after the listener has received the ad.
        super.setLoadState(1)
    }

    private fun getAdInfo(): RXAdInfo = lazyAdInfo

    private fun loadCachedIcon(): OfferOWNativeIcon? {
        val cache = OWNativeIconRepository.getNativeIconByUnitId(mUnitId)
        // Returns null when nothing is stored or the stored icon is older than adCacheTime (0 if
        // there is no setting).
        return cache?.takeIf { it.isCacheValid(getSetting()?.adCacheTime ?: 0)
        }
    }

}
