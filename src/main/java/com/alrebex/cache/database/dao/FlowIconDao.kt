/*
 * Stores OfferFlowIcon rows and picks one per unit to show. getEffectiveOfferByUnitId filters by
 * unit, a freshness cutoff and click count. addOfferAndGet inserts a row and reads it back.
 * addOrUpdateOffer upserts by offer and unit through a private lookup. Query values go in
 * argsArray in the order of the @Parameter columns.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferFlowIcon
import com.alrebex.cache.database.entity.Setting
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class FlowIconDao(db: BaseDatabase) : BaseDao(db) {


    fun getEffectiveOfferByUnitId(
        setting: Setting,
        @Parameter(columnName = "unit_id") unitId: String,
        @Parameter(columnName = "cache_time") cacheTime: Long = System.currentTimeMillis() - setting.adCacheTime * 1000,
        @Parameter(columnName = "click_counts") clickCount: Int = 1
    ): OfferFlowIcon? {
        // Symbols pair with values by position: unit_id equal, cache_time above the cutoff, and
        // click_counts below clickCount. With the default of 1, that keeps rows with zero or fewer
        // clicks, and the newest such row wins.
        val offer = select<OfferFlowIcon>(
            argsArray = { arrayOf<Any>(unitId, cacheTime, clickCount) },
            symbols = { arrayOf("=", ">", "<") },
            orderBy = "cache_time DESC",
            limit = 1
        )
        return if (offer.isNotEmpty()) {
            offer[0]
        } else {
            null
        }
    }

    fun addOfferAndGet(
        offerFlowIcon: OfferFlowIcon,
        @Parameter(columnName = "unit_id") unitId: String = offerFlowIcon.unitId,
        @Parameter(columnName = "offer_id") offerId: String = offerFlowIcon.offerId,
        @Parameter(columnName = "cache_time") cacheTime: Long = offerFlowIcon.cacheTime
    ): OfferFlowIcon {
        insert(offerFlowIcon)
        // Reading back by unit, offer and cache time returns the row as stored. If nothing
        // matches, the passed object is returned instead.
        val offer =
            select<OfferFlowIcon>(
                argsArray = { arrayOf<Any>(unitId, offerId, cacheTime) },
                limit = 1
            )
        if (offer.isNotEmpty()) {
            return offer[0]
        } else {
            return offerFlowIcon
        }
    }

    private fun getOfferFlowIconsByOfferAndUnit(
        @Parameter(columnName = "offer_id") offerId: String,
        @Parameter(columnName = "unit_id") unitId: String
    ): List<OfferFlowIcon> {
        return select<OfferFlowIcon>(argsArray = { arrayOf(offerId, unitId) })
    }

    fun addOrUpdateOffer(
        offerFlowIcon: OfferFlowIcon,
        @Parameter(columnName = "offer_id") offerId: String = offerFlowIcon.offerId,
        @Parameter(columnName = "unit_id") unitId: String = offerFlowIcon.unitId,
    ) {
        val result = getOfferFlowIconsByOfferAndUnit(offerId, unitId)
        if (result.isEmpty()) {
            insert(offerFlowIcon)
        } else {
            update(offerFlowIcon, argsArray = { arrayOf(offerId,unitId) }, columnName = null)
        }
    }

    fun updateOfferById(
        offerFlowIcon: OfferFlowIcon,
        @Parameter(columnName = "id") id: Int = offerFlowIcon.id

    ) {
        update(offerFlowIcon, argsArray = { arrayOf(id) }, columnName = null)
    }
}
