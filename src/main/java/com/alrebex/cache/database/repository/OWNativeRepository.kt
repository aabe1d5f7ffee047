/*
 * Has the same pass-through shape as NativeRepository, but over the offer-wall native DAO. It
 * deletes by unique id, looks up by unit id or by offer id and unit id, lists all, and saves by
 * update-or-add.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferOWNative

internal object OWNativeRepository {

    private val owNativeDao = AppDatabase.getInstance().owNativeDao()

    fun deleteNative(pUniqueId: String) = owNativeDao.deleteNative(pUniqueId)

    fun getNativeByUnitId(pUnitId: String) = owNativeDao.getNativeByUnitId(pUnitId)

    fun getAllNatives() = owNativeDao.getAllNative()

    fun getNativeOffer(pOfferId: String, pUnitId: String): OfferOWNative? =
        owNativeDao.getNativeOffer(pOfferId, pUnitId)

    fun saveNative(pOfferOWNative: OfferOWNative) {
        owNativeDao.updateOrAddNative(pOfferOWNative)
    }
}
