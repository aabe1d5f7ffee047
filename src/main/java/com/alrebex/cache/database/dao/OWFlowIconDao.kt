/*
 * Manages cached OWFlow icon offers per unit id. Writes are a plain insert, an insert-or-update on
 * unit id, or an update by row id. Reads return either the row just stored or the newest row still
 * inside the setting's cache window. Deletes and updates keyed on unit id match every row with
 * that unit id.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferOWFlowIcon
import com.alrebex.cache.database.entity.Setting
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

/**
 * OWFlow icon cache dao
 */
internal class OWFlowIconDao(db: BaseDatabase) : BaseDao(db){

    /**
     * Store the offer and return the stored row matching unitId and cacheTime, or the given offer if none is found
     */
    fun addOfferAndGet(pOfferOWFlowIcon: OfferOWFlowIcon, @Parameter(columnName = "unit_id")unitId : String = pOfferOWFlowIcon.unitId,
                       @Parameter(columnName = "cache_time")cacheTime : Long = pOfferOWFlowIcon.cacheTime
    ): OfferOWFlowIcon{
        insert(pOfferOWFlowIcon)

        // The lookup has to follow the insert so the new row can be found; it matches on unit id
        // and cache time, so two rows sharing both return whichever comes first.
        val list = select(pOfferOWFlowIcon.javaClass,{
            arrayOf(unitId,cacheTime)
        },null,null,1)

        return if(list.isNotEmpty()){
            list[0]
        }else{
            pOfferOWFlowIcon
        }
    }

    fun addOrUpdateOffer(pOfferOWFlowIcon: OfferOWFlowIcon,@Parameter(columnName = "unit_id")unitId : String = pOfferOWFlowIcon.unitId) {
        val list = queryByUnitId(unitId)
        if(list.isEmpty()){
            insert(pOfferOWFlowIcon)
        }else{
            update(pOfferOWFlowIcon,{ arrayOf(unitId) },null)
        }
    }

    private fun queryByUnitId(@Parameter(columnName = "unit_id")unitId : String) : List<OfferOWFlowIcon>{
        return select(OfferOWFlowIcon::class.java,{
            arrayOf(unitId)
        },null,null,null)
    }

    fun deleteOfferByUnitId(pOfferOWFlowIcon: OfferOWFlowIcon,@Parameter(columnName = "unit_id")unitId : String = pOfferOWFlowIcon.unitId) {
        delete(pOfferOWFlowIcon.javaClass,{
            arrayOf(unitId)
        },null)
    }

    fun getEffectiveOfferByUnitId(setting : Setting, @Parameter(columnName = "unit_id")unitId : String,
                                  @Parameter(columnName = "cache_time")cacheTime : Long = System.currentTimeMillis() - (setting.adCacheTime * 1000)) : OfferOWFlowIcon?{
        val offer = select(OfferOWFlowIcon::class.java,{
            arrayOf(unitId,cacheTime)
        },{ arrayOf("=",">") },"cache_time DESC",1)
        return if(offer.isNotEmpty()) offer[0] else null
    }

    /**
     * Keyed on the id column alone, unlike the unit-id writes above.
     */
    fun updateOfferById(pOfferOWFlowIcon: OfferOWFlowIcon,@Parameter(columnName = "id")id : Int = pOfferOWFlowIcon.id) {
        update(pOfferOWFlowIcon,{
            arrayOf(id)
        },null)
    }


}
