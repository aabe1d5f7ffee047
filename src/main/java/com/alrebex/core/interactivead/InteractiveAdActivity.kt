/*
 * Shows an interactive ad in a full-screen WebView started by InteractiveAdLauncher, which passes
 * the URL and an integer key in the intent. The key looks up the caller's listener on every event,
 * so events stop reaching it once the entry is removed, which happens on a missing URL or in
 * onDestroy. WebView callbacks report the page's own loading, while the JavaScript bridge relays
 * what the H5 page reports, posting each call to the main thread before the listener sees it.
 */
package com.alrebex.core.interactivead

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alrebex.Const
import com.alrebex.core.interactivead.listener.InteractiveAdListener

/**
 * The interactive ad page: a WebView with the SDK's user agent, whose H5 page talks to the SDK through the
 * JavaScript object named Const.WebConfig.RJS_ON_KIT_NAME. The page's calls arrive on the main thread.
 */
class InteractiveAdActivity : Activity() {

    /**
     * 0 means no key was given; the launcher's keys start at 1, so a lookup with 0 finds nothing.
     */
    private var key = 0
    private lateinit var webView: WebView
    private val main = Handler(Looper.getMainLooper())

    /**
     * Read afresh on each use, so after removal in onDestroy, late page events reach no listener.
     */
    private val listener: InteractiveAdListener?
        get() = InteractiveAdLauncher.listener(key)

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        key = intent.getIntExtra(InteractiveAdLauncher.EXTRA_KEY, 0)
        val url = intent.getStringExtra(InteractiveAdLauncher.EXTRA_URL)
        if (url.isNullOrEmpty()) {
            // The listener is removed before reporting failure, so onDestroy, which runs after
            // finish, finds nothing and does not also send onAdClosed.
            InteractiveAdLauncher.listener(key, remove = true)?.onInteractiveShowFailed("no url")
            finish()
            return
        }
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.userAgentString = Const.WebConfig.userAgent
        // Exposes the Bridge methods marked @JavascriptInterface to the page under this name; it
        // is registered before loadUrl so the first page can see it.
        webView.addJavascriptInterface(Bridge(), Const.WebConfig.RJS_ON_KIT_NAME)
        webView.webViewClient = PageClient()
        setContentView(webView)
        // Show success is reported once the view is set and before the page starts loading, then
        // onH5PageLoadStart marks the load request.
        listener?.onInteractiveShowSuccess()
        listener?.onH5PageLoadStart()
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // webView is lateinit and stays unset when onCreate returned early, so it is checked
        // before use.
        if (::webView.isInitialized && webView.canGoBack()) webView.goBack() else finish()
    }

    override fun onDestroy() {
        // Removing the listener here ends its pairing with the launcher; it gets onAdClosed once,
        // whether the page called close or the user left.
        InteractiveAdLauncher.listener(key, remove = true)?.onAdClosed()
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }

    private inner class PageClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            listener?.onWebViewStart()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            listener?.onWebViewLoadedSuccess(url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Only main-frame failures are reported, so a broken image or script on the page does
            // not count as a failed load.
            if (request?.isForMainFrame == true) {
                // A missing error gives code 0.
                listener?.onWebViewLoadedFailure(request.url?.toString(), error?.errorCode ?: 0, error?.description?.toString())
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            // Same main-frame rule for HTTP statuses such as 404, with 0 when no response is
            // given.
            if (request?.isForMainFrame == true) {
                listener?.onWebViewLoadedFailure(request.url?.toString(), errorResponse?.statusCode ?: 0, errorResponse?.reasonPhrase)
            }
        }
    }

    /** What the H5 page calls; each call is handed to the main thread. */
    private inner class Bridge {
        /**
         * JavaScript interface methods run on a WebView background thread, so each event is posted
         * to the main looper; the listener is read when the post runs, and a removed listener
         * makes the call a no-op.
         */
        private fun post(event: InteractiveAdListener.() -> Unit) = main.post { listener?.event() }

        @JavascriptInterface fun onH5PageLoadSuccess() = post { onH5PageLoadSuccess() }
        @JavascriptInterface fun onH5PageLoadFailed(error: String?) = post { onH5PageLoadFailed(error) }
        @JavascriptInterface fun onClickInteractive() = post { onClickInteractive() }
        /**
         * Null strings from the page become empty for the three parameters the listener declares
         * non-null.
         */
        @JavascriptInterface fun onAdSelected(
            pageindexid: String?, packagename: String?, jumpurl: String?, jumptyp: Int,
            pDpUrl: String?, pOfferId: String?, pIconUrl: String?
        ) = post { onAdSelected(pageindexid, packagename, jumpurl, jumptyp, pDpUrl.orEmpty(), pOfferId.orEmpty(), pIconUrl.orEmpty()) }
        @JavascriptInterface fun onAdSelectShowSuccess(showMode: Int) = post { onAdSelectShowSuccess(showMode) }
        @JavascriptInterface fun onJump2OutSideBrowser(pageindexid: String?, packagename: String?, jumpurl: String?, jumptyp: Int) =
            post { onJump2OutSideBrowser(pageindexid, packagename, jumpurl, jumptyp) }
        @JavascriptInterface fun onPlayMaxTimes(gameId: String?, times: Int) = post { onPlayMaxTimes(gameId.orEmpty(), times) }
        @JavascriptInterface fun onProgress(progress: Int) = post { onProgress(progress) }
        @JavascriptInterface fun onRewarded() = post { onRewarded() }
        /**
         * Finishes the activity on the main thread; onDestroy then sends onAdClosed.
         */
        @JavascriptInterface fun close() = main.post { finish() }
    }
}
