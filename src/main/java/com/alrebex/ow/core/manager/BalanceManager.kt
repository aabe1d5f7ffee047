/*
 * Sums the gained rewards of the given ongoing items into a balance, stores it per user in shared
 * preferences and notifies the wall's reward listener only when the total differs from the stored
 * one.
 */
package com.alrebex.ow.core.manager

import com.alrebex.AppLifecycleManager
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.rcommonlib.utils.SharedPrefUtil

object BalanceManager {

    fun updateBalance(params: List<OnGoingBean>) {
        var balance = 0L
        for (it in params) {
            balance += it.gainedReward
        }
        // Comparing with the stored value means a repeated update with the same total, e.g. 30 and
        // then 30 again, saves nothing and fires no onRewardChanged.
        if (balance != getBalance()) {
            saveBalance(balance)
            val userId = RXWallImpl.getInstance().getUserId()
            RXWallImpl.getInstance().getOfferWallRewardListener()?.onRewardChanged(userId, balance)
        }
    }

    fun getBalance(): Long {
        val userId = RXWallImpl.getInstance().getUserId()
        return SharedPrefUtil.getLong(AppLifecycleManager.getInstance().context, "ow_pref", userId + "_bl", 0L)
    }

    private fun saveBalance(userBalance: Long) {
        val userId = RXWallImpl.getInstance().getUserId()
        SharedPrefUtil.put(AppLifecycleManager.getInstance().context, "ow_pref", userId + "_bl", userBalance)
    }
}
