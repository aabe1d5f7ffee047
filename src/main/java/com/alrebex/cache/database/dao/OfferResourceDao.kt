/*
 * Tracks per-offer resource usage counts as a JSON string in OfferResource rows that carry an
 * expiry timestamp. getOfferResource deletes a row once the current time passes that timestamp.
 * Because updateResource reads through getOfferResource, an expired offer starts a fresh count.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferResource
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase
import com.alrebex.rcommonlib.utils.RXLogUtil
import org.json.JSONObject

class OfferResourceDao(db: BaseDatabase) : BaseDao(db) {

    fun getOfferResource(@Parameter(columnName = "offer_id") offerId: String): OfferResource? {
        return select(OfferResource::class.java, {arrayOf(offerId)}, null, null, 1).let {
            if (it.isNotEmpty()) {
                val offerResource = it[0]
                // timeStamp is an expiry moment in epoch milliseconds; a stored value of 1000 read
                // at time 1001 counts as expired.
                if (System.currentTimeMillis() > offerResource.timeStamp) {
                    RXLogUtil.d("offer times expired, delete it")
                    delete(OfferResource::class.java, {arrayOf(offerId)}, null)
                    null
                } else {
                    it[0]
                }
            } else {
                null
            }
        }
    }

    // Counts how often each resource id was used for the offer, stored as a JSON object
    fun updateResource(@Parameter(columnName = "offer_id") offerId: String, rid:String) {
        if (rid.isEmpty()) {
            return
        }
        getOfferResource(offerId).let {
            if (it != null) {
                val s = if (System.currentTimeMillis() > it.timeStamp) "" else it.resource
                val obj = JSONObject(s)
                // Example: resource {"a":2} with rid "a" gives optInt 2 and stores {"a":3}. An
                // unseen rid starts from 0 and becomes 1.
                val optInt = obj.optInt(rid, 0)
                obj.put(rid, optInt + 1)
                update(OfferResource(offerId, obj.toString()), {arrayOf(offerId)}, null)
            } else {
                // When there is no row, or an expired one was just removed by getOfferResource, a
                // new object is started with this rid counted once.
                val obj = JSONObject()
                obj.put(rid, 1)
                insert(OfferResource(offerId, obj.toString()))
            }
        }
    }

}
