/*
 * Reports events for one native icon and opens the offer wall. Impressions and clicks each send an
 * EventTracker event with the unit id and image crid, and hit the matching offer URL through
 * UrlTracker. startOfferWall reports the click first, then opens the wall on the current activity
 * with an OWConfig built from the offer and type 14. setOfferIcon swaps in a refreshed offer, so
 * later reports use its URLs. onAdShowSuccess deletes the stored icon for the unit before
 * forwarding to the delegate.
 */
package com.alrebex.ow.nativeicon

import android.util.Log
import com.alrebex.AppLifecycleManager
import com.alrebex.RXSDK
import com.alrebex.cache.database.entity.OfferOWNativeIcon
import com.alrebex.cache.database.repository.ConfigHelper
import com.alrebex.cache.database.repository.OWNativeIconRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.ow.nativeicon.RXOWNativeIconEventListener
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.track.EventTracker
import com.alrebex.utils.UrlTracker

class OWNativeIconEventHandler(
    private val requestId: String,
    mNativeIconInfo: OfferOWNativeIcon
) : RXOWNativeIconEventListener {
    private var offerIcon: OfferOWNativeIcon = mNativeIconInfo

    /**
     * Null until setDelegate is called; until then show events are not forwarded.
     */
    private var delegate: RXOWNativeIconEventListener? = null

    fun setDelegate(pListener: RXOWNativeIconEventListener) {
        delegate = pListener
    }

    fun setOfferIcon(pNativeIconInfo: OfferOWNativeIcon) {
        offerIcon = pNativeIconInfo
    }

    fun reportImpression() {
        EventTracker.trackEvent("ow_unit_impression", offerIcon.unitId, offerIcon.imageCrid)
        UrlTracker.track(offerIcon.unitImpressionUrl)
    }

    fun startOfferWall() {
        reportClick()
        RXWallImpl.getInstance().startOfferWall(
            AppLifecycleManager.getInstance().currentActivity,
            OWConfig(
                RXSDK.appID,
                offerIcon.unitId,
                14,
                offerIcon.imageCrid,
                offerIcon.offerWallImpressionUrl,
                offerIcon.appendParams,
                ConfigHelper.getOWSetting()
            )
        )
    }

    private fun reportClick() {
        EventTracker.trackEvent("ow_unit_click", offerIcon.unitId, offerIcon.imageCrid)
        UrlTracker.track(offerIcon.unitNoticeUrl)
    }

    override fun onAdShowSuccess(adInfo: RXAdInfo) {
        // Removes the stored icon for this unit once it is shown; the result is only logged.
        val delete = OWNativeIconRepository.deleteNativeIcon(offerIcon.unitId)
        Log.i("Example_SDK", "native icon delete result $delete")
        delegate?.onAdShowSuccess(adInfo)
    }


}
