/*
 * Sends an ad click for one unit to a handler chosen by the ad's clickJumpType, either as a plain
 * click or as a click plus jump. dispatchClick sends onStart, builds a ClickHandlerFactory from
 * the unit id and both listeners, and asks the chosen handler to do the work. If the handler
 * throws ClickHandlerException, the factory's default handler retries the jump. If it throws
 * ClickJumpException, the default handler retries the click.
 */
package com.alrebex.click2.scheduler

import com.alrebex.click2.ClickJumpException
import com.alrebex.click2.ClickHandlerException
import com.alrebex.click2.bean.ClickableBean
import com.alrebex.click2.handler.ClickHandlerFactory
import com.alrebex.click2.listener.AdInteractionListener2
import com.alrebex.click2.listener.ClickJumpListener
import com.alrebex.rcommonlib.utils.RXLogUtil

class ClickScheduler(private val unitId: String) {

    /**
     * Click plus jump: passes needToJump = true to the handler's doClick.
     */
    fun startJump(
        clickInfo: ClickableBean,
        onClickJumpListener: ClickJumpListener?,
        onJSInterfaceListener: AdInteractionListener2?
    ) {
        dispatchClick(true, clickInfo, onClickJumpListener, onJSInterfaceListener)
    }

    /**
     * Click only: passes needToJump = false to the handler's doClick.
     */
    fun startClick(
        clickInfo: ClickableBean,
        onClickJumpListener: ClickJumpListener?,
        onJSInterfaceListener: AdInteractionListener2?
    ) {
        dispatchClick(false, clickInfo, onClickJumpListener, onJSInterfaceListener)
    }

    private fun dispatchClick(
        needToJump: Boolean = true,
        clickInfo: ClickableBean,
        onClickJumpListener: ClickJumpListener?,
        onJSInterfaceListener: AdInteractionListener2?
    ) {
        onClickJumpListener?.onStart(clickInfo)
        val factory = ClickHandlerFactory(unitId, onClickJumpListener, onJSInterfaceListener)
        // If adInfo is null, this throws NullPointerException before any handler runs, although
        // onStart has already been sent.
        val handler = factory.createHandler(clickInfo.adInfo!!.clickJumpType)
        try {
            handler.doClick(clickInfo, needToJump)
        } catch (e: ClickHandlerException) {
            RXLogUtil.e("RXClick scheduler handler error $e, use default handler to process jump.")
            // Exceptions thrown by the default handler inside these catch blocks are not caught
            // and reach the caller of startJump or startClick.
            factory.createDefaultHandler()
                .doJump(clickInfo)
        } catch (e: ClickJumpException) {
            RXLogUtil.e("RXClick scheduler handler error $e, use default handler to process click.")
            factory.createDefaultHandler()
                .doClick(clickInfo)
        }


    }
}
