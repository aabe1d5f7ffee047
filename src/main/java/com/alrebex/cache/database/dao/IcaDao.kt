/*
 * Keeps OfferICA rows keyed by offer_id and selects them by their invalid_time column. addOfferIca
 * inserts without a lookup, so an existing offer_id row changes only through
 * updateOfferIcaByOfferId.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferICA
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class IcaDao(db: BaseDatabase) : BaseDao(db) {

    fun addOfferIca(offerICA: OfferICA) {
        insert(offerICA)
    }


    fun getOfferIcaByOfferId(@Parameter(columnName = "offer_id") offerId: String): OfferICA? {
        val offerMy = select<OfferICA>(argsArray = { arrayOf<Any>(offerId) }, limit = 1)
        return if (offerMy.isNotEmpty()) {
            offerMy[0]
        } else {
            null
        }
    }

    fun updateOfferIcaByOfferId(
        offerICA: OfferICA,
        @Parameter(columnName = "offer_id") offerId: String = offerICA.offerId
    ) {
        update(offerICA, argsArray = { arrayOf<Any>(offerId) }, columnName = null)
    }

    fun deleteOfferIcaByOfferId(@Parameter(columnName = "offer_id") offerId: String) {
        delete<OfferICA>(argsArray = { arrayOf<Any>(offerId) })
    }

    fun getInvalidOfferIcaAll(@Parameter(columnName = "invalid_time") invalidCacheTime: Long = System.currentTimeMillis()): List<OfferICA> {
        // Returns rows whose invalid_time is later than the given time, which by default is the
        // current time in milliseconds.
        return select<OfferICA>(
            argsArray = { arrayOf<Any>(invalidCacheTime) },
            symbols = { arrayOf(">") }
        )
    }

    /**
     * 移除广告的广告
     */
    fun getRemoveAdsOffer(@Parameter(columnName = "invalid_time") invalidTime: Long = 0): List<OfferICA> {
        // With the default 0 and the != symbol, this returns every row whose invalid_time holds
        // any nonzero value.
        return select<OfferICA>(
            argsArray = { arrayOf<Any>(invalidTime) },
            symbols = { arrayOf("!=") }
        )
    }

}
