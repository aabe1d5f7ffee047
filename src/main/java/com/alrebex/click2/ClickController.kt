/*
 * Entry point for one ad unit's clicks. Both methods drop a click whose adInfo is null, logging it
 * and returning without an exception. Otherwise handleClick passes the click to the scheduler's
 * startJump and handleClickAsync to its startClick, along with both optional listeners.
 */
package com.alrebex.click2

import com.alrebex.click2.bean.ClickableBean
import com.alrebex.click2.listener.AdInteractionListener2
import com.alrebex.click2.listener.ClickJumpListener
import com.alrebex.click2.scheduler.ClickScheduler
import com.alrebex.rcommonlib.utils.RXLogUtil

class ClickController(private val unitId: String) {

    private val scheduler = ClickScheduler(unitId)

    /**
     * The declared exceptions can come only from the scheduler call, since the guard returns
     * quietly.
     */
    @Throws(ClickJumpException::class, ClickHandlerException::class)
    fun handleClick(clickInfo: ClickableBean, clickListener: ClickJumpListener?, jsInterfaceListener: AdInteractionListener2? = null) {
        val adInfo = clickInfo.adInfo
        if (adInfo == null) {
            RXLogUtil.e("RXClick ad info is null.This will invalidate click handling")
            return
        }
        // One scheduler per controller is reused for every click on this unit.
        scheduler.startJump(clickInfo, clickListener, jsInterfaceListener)
    }

    @Throws(ClickJumpException::class, ClickHandlerException::class)
    fun handleClickAsync(clickInfo: ClickableBean, clickListener: ClickJumpListener?, jsInterfaceListener: AdInteractionListener2? = null) {
        val adInfo = clickInfo.adInfo
        if (adInfo == null) {
            RXLogUtil.e("RXClick ad info is null.This will invalidate click handling")
            return
        }
        scheduler.startClick(clickInfo, clickListener, jsInterfaceListener)
    }

}
