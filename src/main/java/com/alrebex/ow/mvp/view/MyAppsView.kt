/*
 * Callbacks for a screen holding on-going and completed lists with separate empty states, a
 * loading dialog, and a finished-event notice that carries a reward.
 */
package com.alrebex.ow.mvp.view

import com.alrebex.ow.mvp.model.entity.OnGoingBean

interface MyAppsView {
    fun showLoadingDialog()
    fun dismissLoadingDialog()
    fun showOnGoingFragmentList(pResultList: List<OnGoingBean>)
    fun showOnGoingFragmentNoData()
    fun showCompletedFragmentList(pResultList: List<OnGoingBean>)
    fun showCompletedFragmentNoData()
    fun showEventFinishedNotification(pBean: OnGoingBean, pRewardValue: Int)
}
