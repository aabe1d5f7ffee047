/*
 * Forwards native offer calls to the native DAO from AppDatabase. Deletion takes a unique id,
 * lookups use a unit id or an offer id and unit id pair, and saving updates or adds the row.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferNative

internal object NativeRepository {

    private val nativeDao = AppDatabase.getInstance().nativeDao()

    fun deleteNative(pUniqueId: String) = nativeDao.deleteNative(pUniqueId)

    fun getNativeByUnitId(pUnitId: String) = nativeDao.getNativeByUnitId(pUnitId)

    fun getAllNatives() = nativeDao.getAllNative()

    fun getNativeOffer(pOfferId: String, pUnitId: String): OfferNative? = nativeDao.getNativeOffer(pOfferId, pUnitId)

    fun saveNative(pOfferNative: OfferNative) {
        nativeDao.updateOrAddNative(pOfferNative)
    }
}
