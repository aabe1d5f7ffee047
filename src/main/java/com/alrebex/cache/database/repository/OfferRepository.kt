/*
 * Caches offer-wall flow icons through their DAO and picks the one to serve. findFlowIcon resolves
 * the unit's Setting from SettingRepository, falling back to the offer-wall flow icon default, and
 * asks the DAO for an offer under that Setting. markShown deletes the icon's row, so it has to be
 * called after display to keep the icon from being served again.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferOWFlowIcon
import com.alrebex.cache.database.entity.Setting

internal object OfferRepository {

    private val owFlowIconDao = AppDatabase.getInstance().owFlowIconDao()

    fun addAndGetOffer(icon: OfferOWFlowIcon): OfferOWFlowIcon? {
        return owFlowIconDao.addOfferAndGet(icon)
    }

    fun deleteOfferByUnitId(offerOWFlowIcon: OfferOWFlowIcon) {
        owFlowIconDao.deleteOfferByUnitId(offerOWFlowIcon)
    }

    fun getEffectiveOffer(setting: Setting, unitId: String): OfferOWFlowIcon? {
        return owFlowIconDao.getEffectiveOfferByUnitId(setting, unitId)
    }

    /**
     * The unit's cached icon still within its setting's (else the default's) adCacheTime.
     */
    fun findFlowIcon(appId: String?, unitId: String): OfferOWFlowIcon? = getEffectiveOffer(
        SettingRepository.getSettingByUnitId(unitId) ?: SettingRepository.getOwFlowIconDefaultSetting(), unitId
    )

    /**
     * Stores the icon and returns the row the DAO reads back.
     */
    fun saveFlowIcon(icon: OfferOWFlowIcon): OfferOWFlowIcon = owFlowIconDao.addOfferAndGet(icon)

    /**
     * A shown icon is not served from the cache again.
     */
    fun markShown(icon: OfferOWFlowIcon) = deleteOfferByUnitId(icon)


}
