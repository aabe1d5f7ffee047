/*
 * Handler that needs no resolving step: doClick's resolve phase succeeds at once, and doJump opens
 * the click URL through UrlSchemeChecker and reports success.
 */
package com.alrebex.click2.handler

import com.alrebex.click2.bean.ClickableBean
import com.alrebex.click2.listener.AdInteractionListener2
import com.alrebex.click2.listener.ClickJumpListener
import com.alrebex.tools.UrlSchemeChecker

internal class DirectJumpClickHandler(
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
        // No request is made, so doClick goes straight to reporting success and to the jump.
        doComplete(true)
    }

    override fun jumpToTarget(
        clickInfo: ClickableBean,
        clickResult: ClickableBean.JumpResult,
        doComplete: (Boolean) -> Unit
    ) {
        UrlSchemeChecker.openUrl(
            clickInfo.applicationContext,
            clickResult.targetUrl,
            DirectJumpCallback()
        )
        // Success is reported as soon as openUrl returns, without waiting on DirectJumpCallback.
        doComplete(true)
    }

    /**
     * Passed to openUrl; each of its three methods has an empty body.
     */
    private class DirectJumpCallback : UrlSchemeChecker.Listener {

        override fun onStart() {
        }

        override fun onSucceed() {
        }

        override fun onFailed(error: String) {
        }
    }

}
