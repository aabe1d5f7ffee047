/*
 * Reads and writes OfferBanner rows keyed by offer_id and unit_id through the select, insert,
 * update and delete helpers of BaseDao. Each query lists its values in argsArray in the same order
 * as the method's @Parameter columns. updateOrAddBanner looks the pair up through getBannerOffer
 * first, then inserts when nothing is found and updates otherwise.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferBanner
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class BannerDao(db: BaseDatabase) : BaseDao(db) {

    fun getBannerByUnitId(@Parameter(columnName = "unit_id") pUnitId: String): OfferBanner? {
        // Sorting on cache_time DESC with no limit makes element 0 the most recently cached banner
        // for the unit, and an empty result gives null.
        val banners = select<OfferBanner>(argsArray = { arrayOf<Any>(pUnitId) }, symbols = { arrayOf("=") }, orderBy = "cache_time DESC", limit = null)
        return if (banners.isNotEmpty()) {
            banners[0]
        } else {
            null
        }
    }
    
    fun getBannerOffer(
        @Parameter(columnName = "offer_id") pOfferId: String,
        @Parameter(columnName = "unit_id") pUnitId: String
    ): OfferBanner? {
        val banners = select<OfferBanner>(argsArray = { arrayOf<Any>(pOfferId, pUnitId) }, limit = 1)
        return if (banners.isNotEmpty()) {
            banners[0]
        } else {
            null
        }
    }

    fun updateOrAddBanner(
        pOfferBanner: OfferBanner,
        @Parameter(columnName = "offer_id") offerId: String = pOfferBanner.offerId,
        @Parameter(columnName = "unit_id") unitId: String = pOfferBanner.unitId
    ) {
        val result = getBannerOffer(pOfferBanner.offerId, pOfferBanner.unitId)
        if (result == null) {
            insert(pOfferBanner)
        } else {
            // The update matches on the offerId and unitId arguments, which default to the
            // banner's own fields used in the lookup above.
            update(pOfferBanner, argsArray = { arrayOf<Any>(offerId, unitId) }, columnName = null)
        }
    }

    fun getAllBanner(): List<OfferBanner> {
        return select()
    }

    fun deleteBanner(
        @Parameter(columnName = "offer_id") pOfferId: String,
        @Parameter(columnName = "unit_id") pUnitId: String
    ): Boolean {
        return delete<OfferBanner>(argsArray = { arrayOf<Any>(pOfferId, pUnitId) }) > 0
    }

}
