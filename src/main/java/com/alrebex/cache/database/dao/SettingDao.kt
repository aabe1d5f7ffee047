/*
 * Reads and writes Setting rows keyed by the unit_id column. It judges whether the cached settings
 * are fresh from a timestamp kept in shared preferences, not in the table. Lookups pass the unit
 * id as the value for the method's @Parameter column. The write path looks a row up first so it
 * can choose between insert and update.
 */
package com.alrebex.cache.database.dao

import com.alrebex.AppLifecycleManager
import com.alrebex.cache.database.entity.Setting
import com.alrebex.constants.StorageKeys
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase
import com.alrebex.rcommonlib.utils.SharedPrefUtil

class SettingDao(db: BaseDatabase) : BaseDao(db) {

    /**
     * Returns the first matching row; when none exists it builds a Setting carrying only that unit
     * id and returns it without inserting it.
     */
    private fun getOrCreateSetting(@Parameter(columnName = "unit_id") defaultAdType: String): Setting {
        val settings = select(Setting::class.java, {
            arrayOf(defaultAdType)
        }, null, null, null)
        return if (settings.isNotEmpty()) {
            settings[0]
        } else {
            Setting().apply {
                this.unitId = defaultAdType
            }
        }
    }

    fun getSettingAll(): List<Setting> {
        return select(Setting::class.java, null, null, null, null)
    }

    fun getSettingByDefault(defaultAdType: String): Setting {
        return getOrCreateSetting(defaultAdType)
    }

    fun getSettingByUnitId(@Parameter(columnName = "unit_id") unitId: String): Setting? {
        val settings = select(Setting::class.java, {
            arrayOf(unitId)
        }, null, null, 1)
        return settings.firstOrNull()
    }

    // The cached settings stay valid for six hours after the stored cache time.
    fun isCacheValid(): Boolean {
        // A missing cache time reads as 0L, so the elapsed value becomes the whole epoch time and
        // the check fails until a time is stored.
        return System.currentTimeMillis() - SharedPrefUtil.get(
            AppLifecycleManager.getInstance().context,
            StorageKeys.SettingKeys.SETTING,
            StorageKeys.CacheKeys.CACHE_TIME,
            0L
        ) < 6 * 3600 * 1000
    }

    fun updateOrAddSetting(setting: Setting, @Parameter(columnName = "unit_id") unitId: String = setting.unitId) {
        val existing = getSettingByUnitId(unitId)
        if (existing == null) {
            insert(setting)
        } else {
            update(setting, {
                arrayOf(unitId)
            }, null)
        }
    }

}
