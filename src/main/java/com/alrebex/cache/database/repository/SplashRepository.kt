/*
 * Thin pass-through over the splash DAO from the shared AppDatabase: it saves offers, looks up a
 * unit's offer to show or its effective offer under a Setting, and deletes an offer by offer and
 * unit id.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.cache.database.entity.Setting

object SplashRepository {

    /**
     * Resolved once, when the object is first touched, so AppDatabase.getInstance() must already
     * work by then.
     */
    private val splashDao = AppDatabase.getInstance().splashDao()

    fun saveOffer(offerSplash: OfferSplash) {
        splashDao.addOrUpdateOffer(offerSplash)
    }

    fun getShowOffer(
        setting: Setting,
        unitId: String
    ) : OfferSplash? {
        return splashDao.getShowOfferByUnitId(setting, unitId)
    }

    fun deleteOffer(offerId: String, unitId: String) {
        splashDao.deleteOfferByOfferId(offerId, unitId)
    }

    fun getEffectiveOffer(
        setting: Setting,
        unitId: String
    ) : OfferSplash? {
        return splashDao.getEffectiveOfferByUnitId(setting, unitId)
    }

}
