/*
 * Declares the offer wall contract: reading its stored setting and reward listener, managing the
 * user id and total reward, and launching the wall with a config.
 */
package com.alrebex.ow.api

import android.content.Context
import com.alrebex.cache.database.entity.OWSetting
import com.alrebex.ow.entity.OWConfig

interface RXWall {
    fun getOWSetting(): OWSetting?

    fun getOfferWallRewardListener(): RXWallRewardListener?

    fun getUserId(): String

    fun getUserRewarded(): Long // get user total reward

    fun setOfferWallRewardListener(rxWallRewardListener: RXWallRewardListener)

    fun setUserId(userId: String)


    fun startOfferWall(context: Context, config: OWConfig)
}
