/*
 * Wraps the native icon DAO, taken once from AppDatabase. Native icon offers can be saved by
 * update-or-add, found by offer id and unit id or by unit id alone, listed, and deleted. Each
 * method only forwards its call.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferNativeIcon

internal object NativeIconRepository {

    private val nativeIconDao = AppDatabase.getInstance().nativeIconDao()

    fun deleteNativeIcon(pOfferId: String, pUnitId: String) = nativeIconDao.deleteNativeIcon(pOfferId, pUnitId)

    fun getNativeIconOffer(pOfferId: String, pUnitId: String): OfferNativeIcon? =
        nativeIconDao.getNativeIconOffer(pOfferId, pUnitId)

    fun getAllNativeIcons() = nativeIconDao.getAllNativeIcon()

	/**
	 * Null means the DAO found no icon for the unit.
	 */
	fun getNativeIconByUnitId(pUnitId: String): OfferNativeIcon? {
		return nativeIconDao.getNativeIconByUnitId(pUnitId)
	}

    fun saveNativeIcon(pOfferNativeIcon: OfferNativeIcon) {
        nativeIconDao.updateOrAddNativeIcon(pOfferNativeIcon)
    }
}
