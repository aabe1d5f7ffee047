/*
 * Caches reward video offers, finds them by unit id and removes them through the reward video DAO.
 * Caching accepts any OfferBase, and removal with a null offer does nothing and returns null.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferBase
import com.alrebex.cache.database.entity.OfferRewardVideo

internal object RewardVideoRepository {

    private val rewardVideoDao = AppDatabase.getInstance().rewardVideoDao()

    fun cacheRewardVideo(video: OfferBase) {
        rewardVideoDao.cacheRewardVideo(video)
    }

    fun getRewardVideoByUnitId(unitId: String?): OfferRewardVideo? {
        return rewardVideoDao.getRewardVideoByUnitId(unitId)
    }

    fun removeVideoCache(base: OfferBase?): Unit? =
        base?.run {
            rewardVideoDao.removeCache(unitId, offerId)
        }
}
