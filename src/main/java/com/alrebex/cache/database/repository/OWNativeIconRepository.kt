/*
 * Forwards offer-wall native icon calls to their DAO, taken once from AppDatabase. Unlike
 * NativeIconRepository, deletion and the single-offer lookup here take only a unit id, with no
 * offer id.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferOWNativeIcon

internal object OWNativeIconRepository {

    private val owNativeIconDao = AppDatabase.getInstance().owNativeIconDao()

    fun deleteNativeIcon(unitId: String) = owNativeIconDao.deleteNativeIcon(unitId)

    fun getNativeIconByUnitId(pUnitId: String): OfferOWNativeIcon? {
        return owNativeIconDao.getNativeIconByUnitId(pUnitId)
    }

    fun getNativeIconOffer(unitId: String) = owNativeIconDao.getNativeIconOffer(unitId)

    fun getAllNativeIcons() = owNativeIconDao.getAllNativeIcon()

    fun saveNativeIcon(pOfferOWNativeIcon: OfferOWNativeIcon) {
        owNativeIconDao.updateOrAddNativeIcon(pOfferOWNativeIcon)
    }
}
