/*
 * Delegating handler that forwards both doClick and doJump to the handler the factory builds for
 * open type 4, which is a DirectJumpClickHandler.
 */
package com.alrebex.click2.handler

import com.alrebex.click2.ClickHandlerException
import com.alrebex.click2.ClickJumpException
import com.alrebex.click2.bean.ClickableBean
import com.alrebex.click2.listener.AdInteractionListener2
import com.alrebex.click2.listener.ClickJumpListener

internal class DefaultClickHandler(
    unitId: String,
    clickJumpListener: ClickJumpListener?,
    jsInterfaceListener: AdInteractionListener2?,
) : ClickHandler {

    /**
     * Built once per instance, so repeated calls share that handler's JumpResult.
     */
    private val clickHandler = ClickHandlerFactory(
        unitId, clickJumpListener, jsInterfaceListener
    )
        .createHandler(4)

    @Throws(ClickJumpException::class)
    override fun doClick(clickInfo: ClickableBean, needToJump: Boolean) {
        clickHandler.doClick(clickInfo, needToJump)
    }

    @Throws(ClickHandlerException::class)
    override fun doJump(clickInfo: ClickableBean) {
        clickHandler.doJump(clickInfo)
    }

}
