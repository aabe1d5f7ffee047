/*
 * Reads and writes cached native offers (OfferOWNative) through the BaseDao helpers, using the
 * unique_id, unit_id and offer_id columns. Single-row lookups cap the select at one row and turn
 * the list into a value or null.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferOWNative
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class OWNativeDao(db: BaseDatabase) : BaseDao(db) {

    /**
     * Returns true when delete reports more than zero rows removed, and false when no row matched
     * pUniqueId.
     */
    fun deleteNative(@Parameter(columnName = "unique_id") pUniqueId: String): Boolean {
        return delete(OfferOWNative::class.java, {
            arrayOf(pUniqueId)
        }, null) > 0
    }

    fun getAllNative(): MutableList<OfferOWNative>? {
        return select(OfferOWNative::class.java, null, null, null, null)
    }

    fun getNativeByUnitId(@Parameter(columnName = "unit_id") pUnitId: String): MutableList<OfferOWNative>? {
        return select(OfferOWNative::class.java, {
            arrayOf(pUnitId)
        }, { arrayOf("=") }, "cache_time DESC", null).let {
            // Rows come newest first by cache_time, and an empty result becomes null, so callers
            // never get an empty list from this method.
            if (it.isEmpty()) null else it
        }
    }

    fun getNativeOffer(
        @Parameter(columnName = "offer_id") pOfferId: String,
        @Parameter(columnName = "unit_id") pUnitId: String
    ): OfferOWNative? {
        val builder = select(OfferOWNative::class.java, {
            arrayOf(pOfferId, pUnitId)
        }, null, null, 1)
        return if (builder.isNotEmpty()) {
            builder[0]
        } else {
            null
        }
    }

    fun updateOrAddNative(
        pOfferOWNative: OfferOWNative,
        @Parameter(columnName = "unit_id") unitId: String = pOfferOWNative.unitId
    ) {
        insert(pOfferOWNative)
    }

}
