/*
 * Loads native offer-wall ads for one unit and reports them to the listener as OWRXNativeView
 * objects. onOfferReady checks that the SDK is initialized, that a user id is set and that no load
 * is running. It then builds views from cached offers that are still within the cache time, and
 * sends tracking requests only for the ads still missing. Each answer comes back through
 * onRequestSuccess or onRequestError, and onRequestFinished counts pendingCount down; at zero the
 * listener gets the views or the collected errors. Load state 3 is held while a load runs, 1 is
 * set on success and 2 on failure. Once timedOut is set, later answers still save their offers but
 * no longer add views or notify.
 */
package com.alrebex.ow.nativead

import android.content.Context
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.cache.database.entity.OfferOWNative
import com.alrebex.cache.database.repository.OWNativeRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.base.AbstractOWUnit
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class OWNativeAdLoader(
    private val context: Context,
    private val mUnitId: String, private val loadListener: RXSdkAd.RXOWNativeAdListener
) : AbstractOWUnit(mUnitId) {
    /**
     * Number of network answers still awaited; set in onOfferReady and decremented in
     * onRequestFinished, and the load ends when it reaches zero.
     */
    private var pendingCount = 0
    /**
     * Set by onTimeout; afterwards onRequestSuccess stores offers without adding views and
     * onRequestFinished no longer notifies.
     */
    private val timedOut = AtomicBoolean(false)
    private val lazyAdInfo by lazy {
        RXAdInfo(mUnitId)
    }
    /**
     * One id per requested ad, created in onOfferReady; index i pairs either with cached offer i
     * or with tracking request i.
     */
    private val requestIds = ArrayList<String>()
    private val adViews = ArrayList<OWRXNativeView>()
    /**
     * Stays 1, because setRequestNum ignores its argument.
     */
    private var requestNum = 1


    private val errors = ArrayList<RXError>()


    fun setRequestNum(pRequestNum: Int = 1): OWNativeAdLoader {
        // The requested count is ignored; a single ad is always loaded.
        requestNum = 1
        return this
    }

    override fun getAdType(): Int {
        // Same type value that OWNativeOfferParser reports.
        return 16
    }

    private fun getCachedOffers() =
        OWNativeRepository.getNativeByUnitId(mUnitId)

    /**
     * Each request id that has no view yet gets an AD_LOAD_TIMEOUT error; views that already exist
     * are still delivered as a success.
     */
    override fun onTimeout() {
        timedOut.set(true)
        requestIds.forEach { requestId ->
            if (adViews.any { it.requestId == requestId }) return@forEach
            addError(RXError.AD_LOAD_TIMEOUT, requestId, true)
        }
        if (adViews.size != 0) {
            notifySuccess()
        } else {
            setLoadState(2)
            loadListener.failure(getAdInfo(), errors)
        }
    }

    override fun onOfferReady() {
        // Ids are created before any check so that each failure path can record one error per
        // requested ad.
        repeat(requestNum){
            val requestId = createRequestId()
            requestIds.add(requestId)
        }
        if (!RXSDK.isInitialized()) {
            setLoadState(2)
            repeat(requestNum){
                addError(RXError.NOT_INITIALIZED, requestIds[it], false)
            }
            loadListener.failure(getAdInfo(), errors)
            return
        }

        if (RXWallImpl.getInstance()
                .getUserId().isEmpty()
        ) {
            setLoadState(2)
            repeat(requestNum){
                addError(RXError.OW_USER_ID_IS_NULL, requestIds[it],false)
            }
            loadListener.failure(getAdInfo(), errors)
            return
        }
        // A second load while state 3 holds is rejected without touching state or queue, so the
        // running load carries on.
        if (getLoadState() == 3) {
            repeat(requestNum){
                addError(RXError.AD_REQUESTING, requestIds[it],false)
            }
            loadListener.failure(getAdInfo(), errors)
            return
        }

        // State 3 is set before the cache lookup so that a reentrant call is refused by the check
        // above.
        setLoadState(3)
        startQueue(10000)

        getCachedOffers()?.let {
            val cacheValidOffers = ArrayList<OfferOWNative>()
            it.forEach { cache ->
                if (cache.isCacheValid(getSetting()?.adCacheTime ?: 0)) {
                    cacheValidOffers.add(cache)
                }
            }
            // Example: requestNum 1 and one valid cached offer gives a view for requestIds[0],
            // then clearQueue and success with no network call.
            if (cacheValidOffers.size>= requestNum) {
                repeat(requestNum) { jar ->
                    val offer = cacheValidOffers[jar]
                    val requestId = requestIds[jar]
                    adViews.add(OWRXNativeView(requestId, offer, context))
                }
                clearQueue()
                notifySuccess()
                return
            }else{
                // Use what the cache has and request only the missing offers
                repeat(cacheValidOffers.size) { jar ->
                    val offer = cacheValidOffers[jar]
                    val requestId = requestIds[jar]
                    adViews.add(OWRXNativeView(requestId, offer, context))
                }
                // Example: 3 requested and 1 cached gives a view for requestIds[0], pendingCount
                // 2, and tracking for requestIds[1] and requestIds[2].
                pendingCount = requestNum - cacheValidOffers.size
                repeat(requestNum - cacheValidOffers.size){
                    reportTracking(requestIds[it + cacheValidOffers.size])
                }
                super.setLoadState(3)
                return
            }
        }

        // No cache list at all, so every requested ad is fetched over the network.
        pendingCount = requestNum
        repeat(requestNum){
            reportTracking(requestIds[it])
        }


        super.setLoadState(3)
    }

    /**
     * The offer id joins the unit id, the response "id" and the current milliseconds; a valid
     * offer is saved even after a timeout, so a later load can take it from the cache.
     */
    override fun onRequestSuccess(requestId: String, responseData: String) {
        val jsonObject = JSONObject(responseData)
        val offerOWNative = OfferOWNative(
            "${mUnitId}${
                jsonObject.optString(
                    "id"
                )
            }${System.currentTimeMillis()}"
        )
        offerOWNative.parseJson(mUnitId, jsonObject)
        offerOWNative.unitId = mUnitId
        offerOWNative.requestId = requestId
        if (offerOWNative.isParamsValid()) {
            OWNativeRepository.saveNative(offerOWNative)
            if (!timedOut.get()) {
                adViews.add(OWRXNativeView(requestId, offerOWNative, context))
            }
        } else {
            addError(RXError.AD_ERROR_OFFER, requestId, false)
        }
        onRequestFinished()
    }

    override fun onRequestError(requestId: String, error: RXError) {
        // This error reports failure at once, adding it requestNum times, without going through
        // onRequestFinished, so pendingCount and the queue are left as they are.
        if (error == RXError.OW_REQUEST_FAILED) {
            repeat(requestNum){
                addError(RXError.OW_REQUEST_FAILED, requestId, false)
            }

            loadListener.failure(getAdInfo(), errors)
            return
        }
        addError(error, requestId, false)

        onRequestFinished()
    }

    /**
     * After a timeout the queue is only cleared, because onTimeout has already delivered the
     * result.
     */
    private fun onRequestFinished() {
        pendingCount--
        if (pendingCount == 0) {
            clearQueue()
            if (timedOut.get()) return
            if (adViews.size != 0) {
                notifySuccess()
            } else {
                setLoadState(2)
                loadListener.failure(getAdInfo(), errors)
            }
        }
    }

    private fun notifySuccess() {
        setLoadState(1)
        loadListener.success(getAdInfo(), adViews)
    }


    /**
     * Every callback of this loader receives the same RXAdInfo instance.
     */
    private fun getAdInfo(): RXAdInfo {
        return lazyAdInfo
    }

    /**
     * Only the error is kept; the whole errors list goes to each failure callback.
     */
    private fun addError(error: RXError, requestId: String, isTimeOut: Boolean) {

        errors.add(error)
    }

}
