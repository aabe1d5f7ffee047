/*
 * Caches interstitial offers, looks them up by unit id and removes them through the interstitial
 * DAO. A null unit id is passed on as is.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferInterstitial
import com.alrebex.cache.database.entity.OfferVideo

internal object InterstitialRepository {

    private val interstitialDao = AppDatabase.getInstance().interstitialDao()

    fun cacheInterstitial(inter: OfferInterstitial) {
        interstitialDao.cacheInterstitial(inter)
    }

    fun getInterstitialByUnitId(unitId: String?): OfferInterstitial? {
        return interstitialDao.getInterstitialByUnitId(unitId)
    }

    /**
     * A null video does nothing and yields null. Otherwise the row is removed by the video's
     * unitId and offerId.
     */
    fun removeVideoCache(video: OfferVideo?): Unit? =
        video?.run {
            interstitialDao.removeCache(unitId, offerId)
        }

}
