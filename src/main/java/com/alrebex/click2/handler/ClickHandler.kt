/*
 * Contract for click handlers: doClick resolves a click and by default jumps after; doJump opens
 * the target alone.
 */
package com.alrebex.click2.handler

import com.alrebex.click2.ClickHandlerException
import com.alrebex.click2.ClickJumpException
import com.alrebex.click2.bean.ClickableBean

internal interface ClickHandler {

    @Throws(ClickJumpException::class)
    fun doClick(clickInfo: ClickableBean, needToJump: Boolean = true)

    @Throws(ClickHandlerException::class)
    fun doJump(clickInfo: ClickableBean)

}
