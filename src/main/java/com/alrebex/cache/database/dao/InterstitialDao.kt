/*
 * Keeps one cached interstitial per unit id and offer id pair, using BaseDao calls that take a
 * lambda of key values for the @Parameter-annotated columns. cacheInterstitial checks for an
 * existing row through getByOffer first, so repeat calls update that row in place instead of
 * adding new ones.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferInterstitial
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class InterstitialDao(db: BaseDatabase) : BaseDao(db)  {

    fun cacheInterstitial(inter: OfferInterstitial, @Parameter(columnName = "unit_id")unitId : String = inter.unitId,
                          @Parameter(columnName = "offer_id")offerId : String = inter.offerId) {
        val interstitial = getByOffer(inter)
        // The values go unit id first, then offer id, in the same order as the annotated
        // parameters; keep both orders in step when editing.
        if (interstitial != null) update(inter, { arrayOf(unitId, offerId) }, null) else insert(inter)

    }

    fun getByOffer(offer : OfferInterstitial, @Parameter(columnName = "unit_id")unitId : String = offer.unitId,
                   @Parameter(columnName = "offer_id")offerId : String = offer.offerId): OfferInterstitial? {
        var list = select(OfferInterstitial::class.java, {
            arrayOf(unitId,offerId)
        },null,null,1)
        return if(list.isNotEmpty()){
            list[0]
        }else{
            null
        }
    }

    /**
     * A null unit id returns null without querying the database.
     */
    fun getInterstitialByUnitId(@Parameter(columnName = "unit_id")unitId : String?): OfferInterstitial? {
        if(unitId == null){
            return null
        }

        var list = select(OfferInterstitial::class.java, {
            arrayOf(unitId)
        },null,null,1)
        return if(list.isNotEmpty()){
            list[0]
        }else{
            null
        }

    }

    fun removeCache(@Parameter(columnName = "unit_id")unitId : String,@Parameter(columnName = "offer_id")offerId : String){
        delete(OfferInterstitial::class.java,{
            arrayOf(unitId,offerId)
        },null)
    }

}
