package com.alrebex.ow.core.manager

import android.content.Context

/**
 * The user's reward total and the reward toast.
 */
object RewardManager {

    /**
     * The balance itself. RXWallImpl answers 0 instead while there is no user id.
     */
    fun getTotalReward(): Long = BalanceManager.getBalance()

    fun showRewardNotification(context: Context, rewardValue: String, rewardUnit: String?, taskIcon: String) =
        NotificationHelper.showTaskReward(context, rewardValue, rewardUnit, taskIcon)
}
