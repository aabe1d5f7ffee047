/*
 * Callback contract for one click attempt on a ClickableBean. ClickScheduler calls onStart first;
 * the click and the jump to the target each then report success or failure, with a JumpResult that
 * may be null.
 */
package com.alrebex.click2.listener

import com.alrebex.click2.bean.ClickableBean

interface ClickJumpListener {

    fun onStart(pClickableBeanInterface: ClickableBean?)

    fun onClickJumpSuccess(
        pClickableBeanInterface: ClickableBean?,
        jumpResult: ClickableBean.JumpResult?
    )

    fun onClickJumpFailure(pClickableBeanInterface: ClickableBean?, jumpResult: ClickableBean.JumpResult?)

    fun onJump2TargetSuccess(
        pClickableBeanInterface: ClickableBean?,
        jumpResult: ClickableBean.JumpResult?
    )

    fun onJump2TargetFailure(pClickableBeanInterface: ClickableBean?, jumpResult: ClickableBean.JumpResult?)
}
