/*
 * Wraps one native icon offer as the public RXOWNativeIcon. The first getIconResource call reports
 * an impression. A click outside the 2000 ms window reports show success, opens the offer wall
 * through OWNativeIconEventHandler and schedules a reload in OWNativeIconOfferParser. The parser's
 * callback copies the refreshed impression URL and append params into the held offer and hands it
 * back to the handler. release pauses the parser's queue.
 */
package com.alrebex.ow.nativeicon

import com.alrebex.cache.database.entity.OfferOWNativeIcon
import com.alrebex.out.RXAdInfo
import com.alrebex.out.ow.nativeicon.RXOWNativeIcon
import com.alrebex.out.ow.nativeicon.RXOWNativeIconEventListener

class OWNativeIconAd(private val requestId: String, mNativeIconInfo: OfferOWNativeIcon) : RXOWNativeIcon {

    private var iconLoaded = false
    private val clickIntervalMs = 2000L
    private var lastClickTime = 0L
    private var offerIcon: OfferOWNativeIcon = mNativeIconInfo
    private val adInfo by lazy { RXAdInfo(offerIcon.unitId) }
    fun getOfferIcon() = offerIcon
    private val lazyOfferLoader by lazy {
        OWNativeIconOfferParser(offerIcon, getLazyAdInfo()) {
            // Fields are copied into the existing offer rather than replacing it, so the image URL
            // and unit id stay the same.
            offerIcon.offerWallImpressionUrl = it.offerWallImpressionUrl
            offerIcon.appendParams = it.appendParams
            eventHandler.setOfferIcon(offerIcon)
        }
    }

    override fun click() {
        val currentTimeMillis = System.currentTimeMillis()
        // Example: clicks at 1000 ms and 2500 ms; the gap is 1500, not over 2000, so the second is
        // ignored, while lastClickTime 0 lets the first through.
        if (currentTimeMillis - lastClickTime > clickIntervalMs) {
            lastClickTime = currentTimeMillis
            eventHandler.onAdShowSuccess(getLazyAdInfo())
            eventHandler.startOfferWall()
            getOfferLoader().scheduleReload()
        }
    }

    override fun getIconResource(): String {
        // The impression is reported once per instance, however often the icon URL is read.
        if (!iconLoaded) {
            iconLoaded = true
            eventHandler.reportImpression()
        }
        return offerIcon.imageUrl
    }

    override fun release() {
        getOfferLoader().pauseQueue()
    }

    override fun setRXOWNativeIconListener(pRXNativeIconEventListener: RXOWNativeIconEventListener) {
        eventHandler.setDelegate(pRXNativeIconEventListener)
    }


    /**
     * Set during construction, before the lazy loader or any public method can run, so every use
     * below finds it initialized.
     */
    private val eventHandler = OWNativeIconEventHandler(requestId, offerIcon)

    private fun getLazyAdInfo() = adInfo

    private fun getOfferLoader() = lazyOfferLoader

}
