/*
 * A view built around a single OfferOWNative that shows the offer's image and reports its
 * impression and clicks through EventTracker and UrlTracker. A tap opens the offer wall with an
 * OWConfig built from the offer's current fields, then has the parser re-request the offer. The
 * parser's callback writes the new values back into the same offer.
 */
package com.alrebex.ow.nativead

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.alrebex.RXSDK
import com.alrebex.cache.database.entity.OfferOWNative
import com.alrebex.cache.database.repository.ConfigHelper
import com.alrebex.out.RXAdInfo
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.tools.DebouncedClickListener
import com.alrebex.ow.track.EventTracker
import com.alrebex.utils.UrlTracker
import com.bumptech.glide.Glide

/**
 * The native offer-wall ad handed to the app: a view showing the offer's image. Its first
 * attachment to a window is the impression; a tap opens the offer wall, then re-requests the offer,
 * whose wall impression URL and append params the next tap carries.
 */
@SuppressLint("ViewConstructor")
class OWRXNativeView(val requestId: String, private val offer: OfferOWNative, context: Context) : FrameLayout(context) {

    private val adInfo = RXAdInfo(offer.unitId)

    /**
     * Guards the impression to once per view instance; detaching and reattaching does not report
     * it again.
     */
    private var impressed = false

    /**
     * Lazy, so no parser exists until the first tap.
     */
    private val offerParser by lazy {
        OWNativeOfferParser(offer, adInfo) {
            offer.offerWallImpressionUrl = it.offerWallImpressionUrl
            offer.appendParams = it.appendParams
        }
    }

    init {
        val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        Glide.with(context).load(offer.imageUrl).into(image)
        // 2000L goes to DebouncedClickListener; taps reach onAdClick only through its
        // onSingleClick.
        setOnClickListener(object : DebouncedClickListener(2000L) {
            override fun onSingleClick(v: View?) {
                onAdClick()
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (impressed) return
        impressed = true
        EventTracker.trackEvent("ow_unit_impression", offer.unitId, offer.imageCrid)
        UrlTracker.track(offer.unitImpressionUrl)
    }

    private fun onAdClick() {
        EventTracker.trackEvent("ow_unit_click", offer.unitId, offer.imageCrid)
        UrlTracker.track(offer.unitNoticeUrl)
        // The config reads offerWallImpressionUrl and appendParams at tap time, so this tap
        // carries the values from the last finished reload.
        RXWallImpl.getInstance().startOfferWall(
            context,
            OWConfig(RXSDK.appID, offer.unitId, 16, offer.imageCrid, offer.offerWallImpressionUrl, offer.appendParams, ConfigHelper.getOWSetting())
        )
        // Runs after the wall has started, so the reload cannot change the config this tap just
        // used.
        offerParser.scheduleReload()
    }
}
