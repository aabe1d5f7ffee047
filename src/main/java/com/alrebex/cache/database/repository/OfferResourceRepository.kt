/*
 * Reads an offer's stored resource by offer id, and records an offer's rid against its offer id
 * through the offer resource DAO.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferBase
import com.alrebex.cache.database.entity.OfferResource
import org.json.JSONException

internal object OfferResourceRepository {

    private val offerResourceDao = AppDatabase.getInstance().offerResourceDao()

    fun getOfferResource(offerId: String): OfferResource? {
        return offerResourceDao.getOfferResource(offerId)
    }

    @Throws(JSONException::class)
    fun updateResource(offer: OfferBase?) {
        // A null offer returns at once without touching the database.
        offer ?: return

        offerResourceDao.updateResource(offer.offerId, offer.rid)
    }
}
