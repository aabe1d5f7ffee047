/*
 * Reads and writes offer-wall settings, with a map keyed by unit id in front of the settings DAO.
 * getOWSettingByUnitId returns an entry only while its cacheEndTime is still ahead of the clock,
 * and saveSetting drops the map entry so the next read goes back to the database.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OWSetting

object ConfigHelper {

    private val owSettingDao = AppDatabase.getInstance().owSettingDao()

    // 按 unitId 在内存中缓存未过期的 OWSetting
    private val owSettingCache = mutableMapOf<String, OWSetting>()

    fun getAllOWSettings(): List<OWSetting> {
        return owSettingDao.getOWSettingAll().orEmpty()
    }

    /**
     * Lookup order is the map first, then the database. A stored row already past cacheEndTime is
     * removed from both the map and the database, and null comes back. For example, with the clock
     * at 1000, a row ending at 900 is deleted, while one ending at 1500 is cached and returned.
     */
    fun getOWSettingByUnitId(unitId: String = "-1"): OWSetting? {
        owSettingCache[unitId]?.let {
            if (it.cacheEndTime > System.currentTimeMillis()) return it
        }
        val owSetting = owSettingDao.getOWSettingByUnitId(unitId)
        owSetting?.run {
            if (cacheEndTime > System.currentTimeMillis()) {
                owSettingCache[unitId] = owSetting
                return owSetting
            } else {
                owSettingCache.remove(unitId)
                owSettingDao.deleteOWSettingByUnitId(unitId)
            }
        }
        return null
    }

    fun saveSetting(setting: OWSetting) {
        owSettingDao.updateOrAddSetting(setting)
        owSettingCache.remove(setting.unitId)
    }

    /**
     * The offer wall's own setting, the one stored under "-1".
     */
    fun getOWSetting() = getOWSettingByUnitId()
}
