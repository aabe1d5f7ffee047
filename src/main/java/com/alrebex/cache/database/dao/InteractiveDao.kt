/*
 * Caches OfferInteractive rows by unit_id. cacheOffer looks the unit up with getByUnitId, updates
 * the matching row when one is found and otherwise inserts.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferInteractive
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class InteractiveDao(db: BaseDatabase) : BaseDao(db) {

    fun cacheOffer(
        offer: OfferInteractive,
        @Parameter(columnName = "unit_id") unitId: String = offer.unitId
    ) {
        val cache = getByUnitId(offer.unitId)
        if (cache != null) {
            // The lookup uses offer.unitId, while the update matches on the unitId argument, which
            // defaults to that same value.
            update(offer, { arrayOf(unitId) })
        } else {
            insert(offer)
        }
    }

    fun getByUnitId(@Parameter(columnName = "unit_id") unitId: String): OfferInteractive? {
        val cacheOffer = select<OfferInteractive>(
            argsArray = { arrayOf(unitId) },
            limit = 1
        )
        return if (cacheOffer.isNotEmpty()) {
            cacheOffer[0]
        } else {
            null
        }
    }

    fun deleteByUnitId(@Parameter(columnName = "unit_id") unitId: String) {
        delete<OfferInteractive>(argsArray = { arrayOf<Any>(unitId) })
    }
}
