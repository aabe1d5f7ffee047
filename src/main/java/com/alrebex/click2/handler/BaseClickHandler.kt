/*
 * Shared click flow for handlers. doClick lets the subclass resolve the target in
 * jumpToTargetWithFallback, reports success or failure to the listener, then, when asked and
 * shouldJump allows, opens it with doJump. doJump calls jumpToTarget and reports the outcome. Both
 * methods share one lazily built JumpResult per handler instance.
 */
package com.alrebex.click2.handler

import com.alrebex.click2.ClickHandlerException
import com.alrebex.click2.ClickJumpException
import com.alrebex.click2.bean.ClickableBean
import com.alrebex.click2.listener.AdInteractionListener2
import com.alrebex.click2.listener.ClickJumpListener

internal abstract class BaseClickHandler(
    private val unitId: String,
    private val clickJumpListener: ClickJumpListener?,
    private val jsInterfaceListener: AdInteractionListener2?
) : ClickHandler {

    /**
     * Built on first use from the ad's click URL and kept, so fields a subclass sets during
     * doClick, such as htmlContent, are still there in the later doJump and in listener calls.
     */
    private var clickResult: ClickableBean.JumpResult? = null

    @Throws(ClickJumpException::class)
    override fun doClick(clickInfo: ClickableBean, needToJump: Boolean) {
        if (clickResult == null) {
            // Assumes adInfo is non-null; a null adInfo throws NullPointerException here.
            val targetUrl = clickInfo.adInfo!!.clickJumpUrl
            clickResult = ClickableBean.JumpResult(targetUrl)
        }
        clickJumpListener?.onStart(clickInfo)
        // The follow-up jump runs inside the completion, so a subclass that completes from a
        // network callback jumps only once the response arrives.
        jumpToTargetWithFallback(clickInfo, clickResult!!, needToJump) {
            if (it) {
                clickJumpListener?.onClickJumpSuccess(clickInfo, clickResult)
            } else {
                clickJumpListener?.onClickJumpFailure(clickInfo, clickResult)
            }
            // Subclasses can override shouldJump to stop the jump; it is true by default. A failing
            // jump falls back to the default handler's, as ClickScheduler does for a synchronous one.
            if (needToJump && shouldJump()) {
                try {
                    doJump(clickInfo)
                } catch (e: ClickHandlerException) {
                    // The fallback is a new handler with no JumpResult, so it starts again from
                    // adInfo.clickJumpUrl and reports to the same listener.
                    ClickHandlerFactory(unitId, clickJumpListener, jsInterfaceListener).createDefaultHandler().doJump(clickInfo)
                }
            }
        }
    }

    @Throws(ClickHandlerException::class)
    override fun doJump(clickInfo: ClickableBean) {
        // Repeated for direct doJump calls, which can come before any doClick on this instance.
        if (clickResult == null) {
            val targetUrl = clickInfo.adInfo!!.clickJumpUrl
            clickResult = ClickableBean.JumpResult(targetUrl)
        }
        jumpToTarget(clickInfo, clickResult!!) {
            if (it) {
                clickJumpListener?.onJump2TargetSuccess(clickInfo, clickResult)
            } else {
                clickJumpListener?.onJump2TargetFailure(clickInfo, clickResult)
            }
        }
    }

    @Throws(ClickJumpException::class)
    abstract fun jumpToTargetWithFallback(
        clickInfo: ClickableBean,
        clickResult: ClickableBean.JumpResult,
        needToJump: Boolean,
        doComplete: (Boolean) -> Unit
    )

    @Throws(ClickHandlerException::class)
    abstract fun jumpToTarget(
        clickInfo: ClickableBean,
        clickResult: ClickableBean.JumpResult,
        doComplete: (Boolean) -> Unit
    )

    /**
     * Override to return false to run doClick's reporting without the jump.
     */
    open fun shouldJump() = true

}
