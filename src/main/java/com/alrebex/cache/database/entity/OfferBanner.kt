/*
 * Banner offer row that adds raw ad markup to the OfferBase fields and checks its own age and
 * completeness.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "rx_offer_banner")
data class OfferBanner(
    @ColumnInfo(name = "adm") var adm: String
) : OfferBase() {

    constructor() : this("")

    fun isCacheValid(cacheDuration: Long): Boolean {
        // cacheDuration is in seconds: with 300, the offer stays valid while under 300000 ms have
        // passed since cacheTime.
        return (System.currentTimeMillis() - this.cacheTime) < cacheDuration * 1000
    }

    fun isParamsValid(): Boolean {
        return adm.isNotEmpty() || (offerId.isNotEmpty() && image.isNotEmpty() && clickUrl.isNotEmpty())
    }

    override fun parseJson(json: JSONObject) {
        try {
            // getString throws when adm is absent or null, so adm keeps its previous value.
            adm = json.getString("adm")
        } catch (e: JSONException) {
        }
    }

}
