/*
 * A callback that carries a user id and that user's updated total reward.
 */
package com.alrebex.ow.api

interface RXWallRewardListener {
    fun onRewardChanged(userId: String, totalReward: Long)
}
