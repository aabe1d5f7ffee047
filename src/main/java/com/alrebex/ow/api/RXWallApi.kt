/*
 * Exposes a facade object that forwards reward, listener and user id calls to the single wall
 * instance.
 */
package com.alrebex.ow.api

object RXWallApi {

    private fun getOfferWallInstance(): RXWall {
        return wallInstance
    }

    /**
     * Resolved on first use, so RXWallImpl's singleton is not created until a call arrives.
     */
    private val wallInstance by lazy { RXWallImpl.getInstance() }

    fun getUserRewarded(): Long {
        return getOfferWallInstance().getUserRewarded()
    }

    fun setOfferWallRewardListener(rxWallRewardListener: RXWallRewardListener) {
        getOfferWallInstance().setOfferWallRewardListener(rxWallRewardListener)
    }

    fun setUserId(userId: String) {
        getOfferWallInstance().setUserId(userId)
    }
}
