/*
 * Caches reward video offers, identifying a row by the pair of unit_id and offer_id.
 * cacheRewardVideo asks getByOffer whether that pair exists, then updates or inserts accordingly.
 * getRewardVideoByUnitId returns the first row for a unit, and removeCache deletes a single pair.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferBase
import com.alrebex.cache.database.entity.OfferRewardVideo
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class RewardVideoDao(db: BaseDatabase) : BaseDao(db) {

    fun cacheRewardVideo(
        video: OfferBase,
        @Parameter(columnName = "unit_id") unitId: String = video.unitId,
        @Parameter(columnName = "offer_id") offerId: String = video.offerId
    ) {
        // The defaults take unitId and offerId from the video itself, so the lookup and the update
        // key refer to the same pair unless a caller overrides them.
        val byOffer = getByOffer(video)
        if (byOffer != null) {
            update(video, {
                arrayOf(unitId, offerId)
            }, null)
        } else {
            insert(video)
        }
    }

    fun getByOffer(
        offer: OfferBase,
        @Parameter(columnName = "unit_id") unitId: String = offer.unitId,
        @Parameter(columnName = "offer_id") offerId: String = offer.offerId
    ): OfferRewardVideo? {
        val list = select(OfferRewardVideo::class.java, {
            arrayOf(unitId, offerId)
        }, null, null, 1)
        return if (list.isNotEmpty()) {
            list[0]
        } else {
            null
        }
    }

    fun getRewardVideoByUnitId(@Parameter(columnName = "unit_id") unitId: String?): OfferRewardVideo? {
        // A null unitId short-circuits to null without querying.
        if (unitId == null) {
            return null
        }
        select(OfferRewardVideo::class.java, {
            arrayOf(unitId)
        }, null, null, 1).let {
            return if (it.isNotEmpty()) {
                it[0]
            } else {
                null
            }
        }
    }

    fun removeCache(
        @Parameter(columnName = "unit_id") unitId: String,
        @Parameter(columnName = "offer_id") offerId: String
    ) {
        // Both ids are passed, so other offers cached for the same unit remain.
        delete(OfferRewardVideo::class.java, {
            arrayOf(unitId, offerId)
        }, null)
    }

}
