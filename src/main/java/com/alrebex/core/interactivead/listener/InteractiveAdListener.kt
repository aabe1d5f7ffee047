package com.alrebex.core.interactivead.listener

/**
 * Events of the interactive ad page: the WebView's own loading, and what the H5 page reports through the
 * JavaScript bridge.
 */
interface InteractiveAdListener {
    /**
     * Fires once the page view is set, before loading starts.
     */
    fun onInteractiveShowSuccess()
    fun onInteractiveShowFailed(error: String?)
    fun onH5PageLoadStart()
    fun onWebViewStart()
    fun onWebViewLoadedSuccess(url: String?)
    /**
     * httpcode is the HTTP status, or the WebView error code for a failed load; 0 when neither is
     * given.
     */
    fun onWebViewLoadedFailure(url: String?, httpcode: Int, error: String?)
    /**
     * Reported by the H5 page's own script, not by the WebView.
     */
    fun onH5PageLoadSuccess()
    fun onH5PageLoadFailed(error: String?)
    fun onAdSelected(
        pageindexid: String?, packagename: String?, jumpurl: String?, jumptyp: Int,
        pDpUrl: String, pOfferId: String, pIconUrl: String
    )
    fun onAdSelectShowSuccess(showMode: Int)
    fun onJump2OutSideBrowser(pageindexid: String?, packagename: String?, jumpurl: String?, jumptyp: Int)
    fun onPlayMaxTimes(gameId: String, times: Int)
    fun onProgress(progress: Int)
    fun onRewarded()
    fun onClickInteractive()
    fun onAdClosed()
}
