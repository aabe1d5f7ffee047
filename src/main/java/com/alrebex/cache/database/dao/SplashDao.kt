/*
 * Stores splash offers keyed by the pair offer_id and unit_id, and picks the newest offer for a
 * unit, optionally only among offers cached recently enough. Each query lambda lists its values in
 * the same order as the method's @Parameter columns. addOrUpdateOffer queries that pair first to
 * decide between insert and update.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.cache.database.entity.Setting
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class SplashDao(db: BaseDatabase) : BaseDao(db) {

    private fun queryOffers(
        @Parameter(columnName = "offer_id") offerId: String,
        @Parameter(columnName = "unit_id") unitId: String
    ): List<OfferSplash> {
        return select(OfferSplash::class.java, {
            arrayOf(offerId, unitId)
        }, null, null, null)
    }

    fun addOrUpdateOffer(
        offerSplash: OfferSplash,
        @Parameter(columnName = "offer_id") offerId: String = offerSplash.offerId,
        @Parameter(columnName = "unit_id") unitId: String = offerSplash.unitId
    ) {
        val existing = queryOffers(offerId, unitId)
        if (existing.isEmpty()) {
            insert(offerSplash)
        } else {
            update(offerSplash, {
                arrayOf(offerId, unitId)
            }, null)
        }
    }

    fun deleteOfferByOfferId(
        @Parameter(columnName = "offer_id") offerId: String,
        @Parameter(columnName = "unit_id") unitId: String
    ) {
        delete(OfferSplash::class.java, {
            arrayOf(offerId, unitId)
        }, null)
    }

    /**
     * The default cutoff is evaluated on each call: with adCacheTime 600 it is now minus 600000
     * ms. The operators pair "=" with unit_id and ">" with cache_time, so only offers cached after
     * the cutoff qualify, newest first, and at most one row is read.
     */
    fun getEffectiveOfferByUnitId(
        setting: Setting,
        @Parameter(columnName = "unit_id") unitId: String,
        @Parameter(columnName = "cache_time") cacheTime: Long = System.currentTimeMillis() - setting.adCacheTime * 1000
    ): OfferSplash? {
        val offers = select(OfferSplash::class.java, {
            arrayOf(unitId, cacheTime)
        }, {
            arrayOf("=", ">")
        }, "cache_time DESC", 1)
        return offers.firstOrNull()
    }

    fun getShowOfferByUnitId(
        setting: Setting,
        @Parameter(columnName = "unit_id") unitId: String
    ): OfferSplash? {
        val offers = select(OfferSplash::class.java, {
            arrayOf(unitId)
        }, null, "cache_time DESC", null)
        return offers.firstOrNull()
    }

}
