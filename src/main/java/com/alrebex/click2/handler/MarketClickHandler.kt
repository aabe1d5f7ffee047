/*
 * Click handler for store-listed apps. doClick first GETs the ad's click URL with the ad's user
 * agent and treats a 2xx answer or a 301, 302, 303 or 307 redirect as a successful click, keeping
 * any body in the JumpResult. doJump then opens the store listing for the ad's package name,
 * throwing ClickHandlerException on a blank name or when the URL cannot be opened, which sends
 * doClick to the default direct-jump handler.
 */
package com.alrebex.click2.handler

import android.text.TextUtils
import com.alrebex.AppLifecycleManager
import com.alrebex.click2.ClickHandlerException
import com.alrebex.click2.bean.ClickableBean
import com.alrebex.click2.listener.AdInteractionListener2
import com.alrebex.click2.listener.ClickJumpListener
import com.alrebex.http.HttpClient
import com.alrebex.rcommonlib.nohttp.RequestMethod
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.nohttp.rest.StringRequest
import com.alrebex.tools.UrlSchemeChecker

internal class MarketClickHandler(
    private val unitId: String,
    private val clickJumpListener: ClickJumpListener?,
    private val jsInterfaceListener: AdInteractionListener2?,
) : BaseClickHandler(unitId, clickJumpListener, jsInterfaceListener) {

    override fun jumpToTargetWithFallback(
        clickInfo: ClickableBean,
        clickResult: ClickableBean.JumpResult,
        needToJump: Boolean,
        doComplete: (Boolean) -> Unit
    ) {
        val jumpUrl = clickInfo.adInfo?.clickJumpUrl
        if (TextUtils.isEmpty(jumpUrl)) {
            // The listener hears of this failure here with a null result, and again from doClick
            // with the shared JumpResult once doComplete(false) runs.
            clickJumpListener?.onClickJumpFailure(clickInfo, null)
            doComplete(false)
            return
        }

        val request = StringRequest(jumpUrl, RequestMethod.GET)
        // The User-Agent header is only set when the bean gives a non-empty one.
        if (!TextUtils.isEmpty(clickInfo.ua)) {
            request.setHeader("User-Agent", clickInfo.ua)
        }
        val listener = object : RCustomResponseListener<String>() {
            override fun onRequestSucceed(what: Int, response: Response<String>?) {
                // A missing body is stored as an empty string, not null.
                clickResult.htmlContent = response?.get() ?: ""
                doComplete(true)
            }

            override fun onRequestFailed(what: Int, response: Response<String>?) {
                doComplete(false)
            }

            override fun onCodeError(what: Int, response: Response<String>?) {
                // Redirect status codes count as a successful jump
                if (response != null) {
                    // E.g. 302 or 307 completes with true, while 404 or 500 completes with false.
                    when (response.responseCode()) {
                        301,
                        302,
                        303 -> {
                            doComplete(true)
                            return
                        }
                        307 -> {
                            doComplete(true)
                        }
                        else -> doComplete(false)
                    }
                    return
                }
                doComplete(false)
            }

        }
        // jumpUrl is non-null here, as TextUtils.isEmpty returns true for null.
        HttpClient.request(jumpUrl!!, null, listener, request)
    }

    @Throws(ClickHandlerException::class)
    override fun jumpToTarget(
        clickInfo: ClickableBean,
        clickResult: ClickableBean.JumpResult,
        doComplete: (Boolean) -> Unit
    ) {
        // Uses the app lifecycle manager's context, not clickInfo.applicationContext.
        val context = AppLifecycleManager.getInstance().context
        val packageName = clickInfo.adInfo!!.packageName
        if (TextUtils.isEmpty(packageName)) {
            throw ClickHandlerException("Failed to click jump due to irregular package name")
        }
        if (!UrlSchemeChecker.tryOpenUrl(context, MARKET_URL_PREFIX + packageName)) {
            throw ClickHandlerException("Jump GooglyPlay failed for unknown reasons")
        }
        doComplete(true)
    }

    companion object {
        /**
         * Market URI scheme for an app's store page; the package name is appended directly.
         */
        const val MARKET_URL_PREFIX = "market://details?id="
    }

}
