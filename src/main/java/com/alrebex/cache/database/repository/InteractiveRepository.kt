/*
 * Stores, reads and removes the interactive offer cached for a unit id by passing each call to the
 * interactive DAO, taken once from AppDatabase. Nothing is kept in memory here.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferInteractive

internal object InteractiveRepository {

	private val interactiveDao = AppDatabase.getInstance().interactiveDao()

	fun cacheOffer(offer: OfferInteractive) {
		interactiveDao.cacheOffer(offer)
	}

	fun getByUnitId(unitId: String): OfferInteractive? {
		return interactiveDao.getByUnitId(unitId)
	}

	fun deleteByUnitId(unitId: String) {
		interactiveDao.deleteByUnitId(unitId)
	}
}
