/*
 * Caches native icon offers keyed by offer id and unit id, with an insert-or-update write, a keyed
 * delete, a full listing and a newest-first lookup by unit. Reads that expect one row take the
 * first list element and map an empty result to null.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferNativeIcon
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class NativeIconDao(db: BaseDatabase) : BaseDao(db)  {

    fun updateOrAddNativeIcon(pOfferNativeIcon: OfferNativeIcon, @Parameter(columnName = "offer_id")offerId : String = pOfferNativeIcon.offerId,
                              @Parameter(columnName = "unit_id")unitId : String = pOfferNativeIcon.unitId) {
        // The existence check reads the ids from the entity itself, while the update below uses
        // the parameters, which default to those same ids.
        val offerNativeIcon = getNativeIconOffer(pOfferNativeIcon.offerId,pOfferNativeIcon.unitId)
        if(offerNativeIcon == null){
            insert(pOfferNativeIcon)
        }else{
            update(pOfferNativeIcon,{  arrayOf(offerId,unitId) },null)
        }
    }

    /**
     * Returns true only when at least one row was removed.
     */
    fun deleteNativeIcon(@Parameter(columnName = "offer_id")pOfferId : String,@Parameter(columnName = "unit_id")pUnitId : String): Boolean {
        return delete(OfferNativeIcon::class.java,{
            arrayOf(pOfferId,pUnitId)
        },null) > 0
    }

    fun getAllNativeIcon(): List<OfferNativeIcon> {
        return select(OfferNativeIcon::class.java,null,null,null,null)
    }

    /**
     * Rows are ordered by cache_time descending, so the first element is the most recently cached
     * icon for the unit.
     */
    fun getNativeIconByUnitId(@Parameter(columnName = "unit_id")pUnitId: String): OfferNativeIcon? {
        var list =  select(OfferNativeIcon::class.java,{
            arrayOf(pUnitId)
        },{ arrayOf("=") },"cache_time DESC",null)
        return if(list.isNotEmpty()) list[0] else null
    }

    fun getNativeIconOffer(@Parameter(columnName = "offer_id")pOfferId : String,@Parameter(columnName = "unit_id")pUnitId : String): OfferNativeIcon? {
        val list = select(OfferNativeIcon::class.java,{
            arrayOf(pOfferId,pUnitId)
        },null,null,1)

        return if(list.isNotEmpty()){
            list[0]
        }else{
            null
        }

    }

}
