/*
 * Caches native icon entries by unit_id, and each lookup returns the first matching row or null.
 * updateOrAddNativeIcon works as an upsert: it checks for an existing row first and then chooses
 * insert or update.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferOWNativeIcon
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class OWNativeIconDao(db: BaseDatabase) : BaseDao(db) {

    fun deleteNativeIcon(@Parameter(columnName = "unit_id") pUnitId: String): Boolean {
        return delete(OfferOWNativeIcon::class.java, {
            arrayOf(pUnitId)
        }, null) > 0
    }

    fun getAllNativeIcon(): MutableList<OfferOWNativeIcon>? {
        return select(OfferOWNativeIcon::class.java, null, null, null, null)
    }

    /**
     * Rows are sorted by cache_time DESC, so the first row is the most recently cached icon for
     * the unit.
     */
    fun getNativeIconByUnitId(@Parameter(columnName = "unit_id") pUnitId: String): OfferOWNativeIcon? {
        return select(OfferOWNativeIcon::class.java, {
            arrayOf(pUnitId)
        }, { arrayOf("=") }, "cache_time DESC", null).let {
            if (it.isNotEmpty()) it[0] else null
        }
    }

    fun getNativeIconOffer(
        @Parameter(columnName = "unit_id") pUnitId: String
    ): OfferOWNativeIcon? {
        // Unlike getNativeIconByUnitId, this select has no ordering, so with several rows for a
        // unit the result is whichever row the select yields first.
        return select(OfferOWNativeIcon::class.java, {
            arrayOf(pUnitId)
        }, null, null, 1).let {
            if (it.isNotEmpty()) it[0] else null
        }
    }

    fun updateOrAddNativeIcon(
        pOfferOWNativeIcon: OfferOWNativeIcon,
        @Parameter(columnName = "unit_id") unitId: String = pOfferOWNativeIcon.unitId
    ) {
        // Existence is checked with the entity's own unitId, but the update is keyed by the unitId
        // argument; the two agree unless a caller passes a different value.
        getNativeIconOffer(pOfferOWNativeIcon.unitId).let {
            if (it == null) {
                insert(pOfferOWNativeIcon)
            } else {
                update(pOfferOWNativeIcon, {
                    arrayOf(unitId)
                }, null)
            }
        }
    }

}
