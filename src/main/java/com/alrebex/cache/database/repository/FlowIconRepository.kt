/*
 * Passes flow-icon offer calls through to the flow-icon DAO, taken once from AppDatabase.
 * getEffectiveOffer hands the caller's Setting and unit id to the DAO and leaves the choice of
 * offer entirely to it.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferFlowIcon
import com.alrebex.cache.database.entity.Setting

internal object FlowIconRepository {

    private val flowIconDao = AppDatabase.getInstance().flowIconDao()

    /**
     * The return is whatever the DAO gives back after the insert, and it may be null.
     */
    fun addAndGetOffer(offerFlowIcon: OfferFlowIcon): OfferFlowIcon? {
        return flowIconDao.addOfferAndGet(offerFlowIcon)
    }

    fun addOrUpdateOffer(offerFlowIcon: OfferFlowIcon) {
        flowIconDao.addOrUpdateOffer(offerFlowIcon)
    }

    fun updateOfferById(offerFlowIcon: OfferFlowIcon) {
        flowIconDao.updateOfferById(offerFlowIcon)
    }

    fun getEffectiveOffer(setting: Setting, unitId: String): OfferFlowIcon? {
        return flowIconDao.getEffectiveOfferByUnitId(setting, unitId)
    }
}
