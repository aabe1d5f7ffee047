/*
 * Opens an interactive ad page for a click and relays the page's events to the optional
 * AdInteractionListener2. jumpToTargetWithFallback reports success at once. jumpToTarget opens the
 * page through InteractiveAdLauncher; for offers whose offerType is 1 it waits for the H5 page
 * load result before calling doComplete, while other offer types complete right after the page is
 * opened. When the page reports a selected ad, that selection is wrapped in a ClickableBean and
 * sent through a new handler that ClickHandlerFactory picks by its jump type, so one interactive
 * page can start further clicks.
 */
package com.alrebex.click2.handler

import android.content.Context
import com.alrebex.bean.AdInfo
import com.alrebex.click2.bean.ClickableBean
import com.alrebex.click2.listener.AdInteractionListener2
import com.alrebex.click2.listener.ClickJumpListener
import com.alrebex.core.interactivead.InteractiveAdLauncher
import com.alrebex.core.interactivead.listener.InteractiveAdListener
import com.alrebex.rcommonlib.utils.RXLogUtil

internal class InteractiveAdClickHandler(
    private val unitId: String,
    private val clickJumpListener: ClickJumpListener?,
    private val jsInterfaceListener: AdInteractionListener2?
) : BaseClickHandler(unitId, clickJumpListener, jsInterfaceListener) {

    /**
     * There is no preparation step: the fallback flag is ignored and the flow moves straight on to
     * the jump.
     */
    override fun jumpToTargetWithFallback(
        clickInfo: ClickableBean,
        clickResult: ClickableBean.JumpResult,
        fallback: Boolean,
        doComplete: (Boolean) -> Unit
    ) {
        doComplete(true)
    }

    override fun jumpToTarget(
        clickInfo: ClickableBean,
        clickResult: ClickableBean.JumpResult,
        doComplete: (Boolean) -> Unit
    ) {
        // Most callbacks are forwarded with null-safe calls, so a null jsInterfaceListener simply
        // drops them.
        InteractiveAdLauncher.open(
            clickInfo.applicationContext,
            unitId,
            clickResult.targetUrl,
            object : InteractiveAdListener {
                override fun onInteractiveShowSuccess() {
                    jsInterfaceListener?.onInteractiveShowSuccess()
                }

                override fun onInteractiveShowFailed(error: String?) {
                    jsInterfaceListener?.onInteractiveShowFailed(error)
                }

                override fun onH5PageLoadStart() {
                    jsInterfaceListener?.onH5PageLoadStart()
                }

                // WebView-level events are neither forwarded nor used.
                override fun onWebViewStart() {}
                override fun onWebViewLoadedSuccess(url: String?) {}
                override fun onWebViewLoadedFailure(url: String?, httpcode: Int, error: String?) {}
                // doComplete runs before the listener is notified; for offerType 1 this is the
                // jump's result.
                override fun onH5PageLoadSuccess() {
                    doComplete(true)
                    jsInterfaceListener?.onH5PageLoadSuccess()
                }

                // For offerType 1 a failed page load makes the whole jump report false.
                override fun onH5PageLoadFailed(error: String?) {
                    doComplete(false)
                    jsInterfaceListener?.onH5PageLoadFailed(error)
                }

                // The nullable strings become empty strings for the internal jump but are
                // forwarded to the listener exactly as received.
                override fun onAdSelected(
                    pageindexid: String?,
                    packagename: String?,
                    jumpurl: String?,
                    jumptyp: Int,
                    pDpUrl: String,
                    pOfferId: String,
                    pIconUrl: String
                ) {
                    RXLogUtil.d(
                        "onAdSelected: $pageindexid, $packagename, $jumpurl, $jumptyp, $pDpUrl, $pOfferId, $pIconUrl"
                    )
                    // The nested click starts before the listener hears of the selection.
                    startSelectedAdJump(
                        clickInfo,
                        pageindexid.orEmpty(),
                        packagename.orEmpty(),
                        jumpurl.orEmpty(),
                        jumptyp,
                        pDpUrl,
                        pOfferId,
                        pIconUrl
                    )
                    jsInterfaceListener?.onAdSelected(
                        pageindexid,
                        packagename,
                        jumpurl,
                        jumptyp,
                        pDpUrl,
                        pOfferId,
                        pIconUrl
                    )
                }

                override fun onAdSelectShowSuccess(showMode: Int) {
                    jsInterfaceListener?.onAdSelectShowSuccess(showMode)
                }

                override fun onJump2OutSideBrowser(
                    pageindexid: String?,
                    packagename: String?,
                    jumpurl: String?,
                    jumptyp: Int
                ) {
                    jsInterfaceListener?.onJump2OutSideBrowser(
                        pageindexid,
                        packagename,
                        jumpurl,
                        jumptyp
                    )
                }

                override fun onPlayMaxTimes(gameId: String, times: Int) {
                    jsInterfaceListener?.onPlayMaxTimes(gameId, times)
                }

                override fun onProgress(progress: Int) {
                    jsInterfaceListener?.onProgress(progress)
                }

                override fun onRewarded() {
                    jsInterfaceListener?.onRewarded()
                }

                override fun onClickInteractive() {
                    jsInterfaceListener?.onClickInteractive()
                }

                override fun onAdClosed() {
                    jsInterfaceListener?.onAdClosed()
                }
            }
        )
        // offerType 1 leaves completion to onH5PageLoadSuccess or onH5PageLoadFailed; for example,
        // offerType 2 completes here right after open returns. A null adInfo throws.
        if (clickInfo.adInfo!!.offerType != 1) {
            doComplete(true)
        }
    }

    private fun startSelectedAdJump(
        clickInfo: ClickableBean,
        pageindexid: String,
        packagename: String,
        jumpurl: String,
        jumptyp: Int,
        pDpUrl: String,
        pOfferId: String,
        pIconUrl: String
    ) {
        // The factory gets null listeners, so the nested click reports to none of this handler's
        // listeners; the handler type is chosen by jumptyp.
        ClickHandlerFactory(unitId, null, null)
            .createHandler(jumptyp)
            .doClick(
                SelectedClickInfo(clickInfo, packagename, jumptyp, jumpurl, pOfferId)
            )
    }

    /**
     * An inner class, so the uniqueId getter can read the outer unitId. It presents the selected
     * ad as a ClickableBean: context, otherContent and ua come from the original click, while the
     * ad fields come from the selection.
     */
    private inner class SelectedClickInfo(
        private val clickInfo: ClickableBean,
        private val packagename: String,
        private val jumptyp: Int,
        private val jumpurl: String,
        private val pOfferId: String
    ) : ClickableBean {

        override val applicationContext: Context
            get() = clickInfo.applicationContext
        /**
         * Each access builds a new AdInfo, and uniqueId is recomputed from the clock on each read;
         * for example, unitId "42" read at millisecond 1000 gives "42_1000", so two reads in
         * different milliseconds differ.
         */
        override val adInfo: AdInfo
            get() = object : AdInfo() {
                override val packageName: String
                    get() = packagename
                override val clickJumpType: Int
                    get() = jumptyp
                override val clickJumpUrl: String
                    get() = jumpurl
                override val offerId: String
                    get() = pOfferId
                override val uniqueId: String
                    get() = "${unitId}_${System.currentTimeMillis()}"
                // Read from the original ad on each access; throws if that ad info is null.
                override val offerType: Int
                    get() = clickInfo.adInfo!!.offerType
                // The selected ad is always reported as not a webview spider.
                override val isWebviewSpider: Boolean
                    get() = false
            }
        override val otherContent: String
            get() = clickInfo.otherContent
        override val ua: String
            get() = clickInfo.ua
    }
}
