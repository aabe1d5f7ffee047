/*
 * Passes add, read, update and delete calls for ICA offers, keyed by offer id, straight to the DAO
 * from AppDatabase. getInvalidOffers returns the DAO's own selection, with no filtering here.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferICA

internal object IcaRepository {

    private val icaDao = AppDatabase.getInstance().icaDao()

    fun addOffer(offerICA: OfferICA) {
        icaDao.addOfferIca(offerICA)
    }

    fun getOfferByOfferId(offerId: String): OfferICA? {
        return icaDao.getOfferIcaByOfferId(offerId)
    }

    fun deleteOfferByOfferId(offerId: String) {
        icaDao.deleteOfferIcaByOfferId(offerId)
    }

    fun updateOffer(offerICA: OfferICA) {
        icaDao.updateOfferIcaByOfferId(offerICA)
    }

    fun getInvalidOffers(): List<OfferICA> {
        return icaDao.getInvalidOfferIcaAll()
    }
}
