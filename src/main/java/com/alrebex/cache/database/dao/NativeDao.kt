/*
 * Stores native offers keyed by offer id and unit id, and reads them back one at a time, per unit
 * or all at once. updateOrAddNative calls getNativeOffer first and inserts only when no row
 * matches, so a repeated offer overwrites its existing row.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferNative
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class NativeDao(db: BaseDatabase) : BaseDao(db)  {

    fun updateOrAddNative(pOfferNative: OfferNative,@Parameter(columnName = "offer_id")offerId: String = pOfferNative.offerId,
                          @Parameter(columnName = "unit_id")unitId : String = pOfferNative.unitId) {
        // The offer id and unit id, in that order, are the key of the row that is updated.
        if (getNativeOffer(offerId, unitId) == null) {
            insert(pOfferNative)
        } else {
            update(pOfferNative, { arrayOf(offerId, unitId) }, null)
        }
    }

    /**
     * Deletion is keyed on unique_id, not on the offer and unit pair, and reports true when the
     * delete count is above zero.
     */
    fun deleteNative(@Parameter(columnName = "unique_id")pUniqueId: String): Boolean {
        var result =  delete(OfferNative::class.java,{
            arrayOf(pUniqueId)
        },null)
        return result > 0
    }

    fun getAllNative(): List<OfferNative> {
        return select(OfferNative::class.java,null,null,null,null)
    }

    /**
     * Matches with the = operator and sorts newest cache_time first; an empty result comes back as
     * null rather than an empty list, so callers must check for null.
     */
    fun getNativeByUnitId(@Parameter(columnName = "unit_id")pUnitId: String): List<OfferNative>? {
        val list =  select(OfferNative::class.java,{
            arrayOf(pUnitId)
        },{ arrayOf("=") },"cache_time DESC",null)
        if(list.isEmpty()) {
            return null
        }
        return list
    }

    fun getNativeOffer(@Parameter(columnName = "offer_id")pOfferId : String,@Parameter(columnName = "unit_id")pUnitId : String) : OfferNative? {
        val list = select(OfferNative::class.java,{
            arrayOf(pOfferId,pUnitId)
        },null,null,1)

        return if(list.isNotEmpty()){
            list[0]
        }else{
            null
        }

    }

}
