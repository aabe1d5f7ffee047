/*
 * Forwards flow icon lifecycle callbacks to an optional outer listener while driving a bound
 * FlowIconEngine and BaseOfferUnit. Creation and show resume the engine and mark the offer shown,
 * hide and touch-start pause it, and dismiss pauses and releases both and drops their references.
 * Creation also records an impression, and a click opens the offer wall and records a click. The
 * offer must be set before onCreated, onShow or onClick, and the bind methods must run first for
 * engine and queue steps to take effect, since each uses a safe call that does nothing on null.
 */
package com.alrebex.ow.flowicon

import android.view.MotionEvent
import android.view.View
import com.alrebex.AppLifecycleManager
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.cache.database.entity.OfferOWFlowIcon
import com.alrebex.cache.database.repository.ConfigHelper
import com.alrebex.cache.database.repository.OfferRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.ow.flowicon.RXOWFlowIconEventListener
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.core.base.BaseOfferUnit
import com.alrebex.ow.flowicon.engine.FlowIconEngine
import com.alrebex.ow.flowicon.manager.internal.FlowIconActionListener
import com.alrebex.ow.track.EventTracker
import com.alrebex.utils.UrlTracker

internal class OfferFlowIconListener(
    var requestId: String? = null,
    var offer: OfferOWFlowIcon? = null,
    var listener: RXOWFlowIconEventListener? = null
) : RXOWFlowIconEventListener, FlowIconActionListener {

    /**
     * Set by bindFlowIconEngine and cleared in onDismiss; every use is a safe call, so callbacks
     * before binding or after dismiss leave it untouched.
     */
    private var flowIconEngine: FlowIconEngine? = null

    /**
     * Set by bindEngineCallback; onClick asks it to schedule a reload and onDismiss pauses and
     * releases its queue before dropping it.
     */
    private var engineCallback: BaseOfferUnit<*>? = null

    /**
     * Cleared only by onTouchEnd; if that never arrives, later touches will not pause the engine
     * again.
     */
    private var touched: Boolean = false;

    var templateId: String = "0"

    /**
     * Opens the offer wall for this offer, then resumes the engine, schedules a reload and
     * records the click; throws if offer was never set.
     */
    override fun onClick(adInfo: RXAdInfo) {
        // Builds the wall config from the offer's unit, creative, impression and append fields
        // plus the stored OW setting, with ad type 15 as in OfferFlowIconUnit.getAdType, and opens
        // it on the current activity.
        RXWallImpl.getInstance().startOfferWall(
            AppLifecycleManager.getInstance().currentActivity,
            OWConfig(
                RXSDK.appID,
                offer?.unitId,
                15,
                offer?.imageCrid,
                offer?.offerWallImpressionUrl,
                offer?.appendParams,
                ConfigHelper.getOWSetting()
            )
        )

        listener?.onClick(adInfo)

        flowIconEngine?.resume()

        engineCallback?.scheduleReload()

        trackClick(offer!!)
    }

    override fun onCreateError(adInfo: RXAdInfo, error: RXError) {
        listener?.onCreateError(adInfo, error)
    }

    override fun onCreated(adInfo: RXAdInfo) {
        listener?.onCreated(adInfo)

        flowIconEngine?.resume()

        // onCreated is the only callback that records an impression; onShow marks the offer shown
        // again but tracks nothing, so showing again after onHide adds no impression.
        OfferRepository.markShown(offer!!)

        trackImpression(offer!!)
    }

    override fun onDismiss(adInfo: RXAdInfo) {
        listener?.onDismiss(adInfo)

        // Pause comes before release for both engine and queue, and both references are nulled so
        // late callbacks reach neither through their safe calls.
        flowIconEngine?.pause()
        flowIconEngine?.release()
        flowIconEngine = null

        engineCallback?.pauseQueue()
        engineCallback?.releaseQueue()
        engineCallback = null
    }

    override fun onHide(adInfo: RXAdInfo) {
        listener?.onHide(adInfo)

        // Only pauses, keeping the engine so onShow can resume it; release happens in onDismiss.
        flowIconEngine?.pause()
    }

    override fun onShow(adInfo: RXAdInfo) {
        listener?.onShow(adInfo)

        flowIconEngine?.resume()

        OfferRepository.markShown(offer!!)
    }

    override fun onShowFailure(adInfo: RXAdInfo, error: RXError) {
        listener?.onShowFailure(adInfo, error)
    }

    private fun trackImpression(offer: OfferOWFlowIcon) {
        EventTracker.trackEvent("ow_unit_impression", offer.unitId, offer.imageCrid)
        UrlTracker.track(offer.unitImpressionUrl)
    }

    private fun trackClick(offer: OfferOWFlowIcon) {
        EventTracker.trackEvent("ow_unit_click", offer.unitId, offer.imageCrid)
        UrlTracker.track(offer.unitNoticeUrl)
    }

    fun bindFlowIconEngine(engine: FlowIconEngine) {
        flowIconEngine = engine
    }

    fun bindEngineCallback(engine: BaseOfferUnit<*>) {
        engineCallback = engine
    }

    /**
     * A drag happens inside a touch, which has already paused the engine.
     */
    override fun onDragStart(view: View) {
    }

    override fun onDrag(view: View, motionEvent: MotionEvent) {
    }

    override fun onTouchStart(view: View, event: MotionEvent) {
        // pause only once per touch sequence
        if (touched) {
            return
        }
        touched = true
        flowIconEngine?.pause();
    }

    override fun onTouchEnd(view: View) {
        touched = false
        flowIconEngine?.resume();
    }
}
