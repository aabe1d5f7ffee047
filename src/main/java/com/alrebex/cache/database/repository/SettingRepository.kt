/*
 * Loads ad Settings from the settings DAO and keeps them in a map for the life of the object. Each
 * ad type has a getter for its default Setting, which is looked up by a fixed key and cached under
 * the loaded row's unitId. getSettingByUnitId caches any row it finds under the requested unit id.
 * Nothing is evicted, and saveSetting writes only to the database, so a cached Setting stays as it
 * was first loaded.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.Setting

object SettingRepository {

    /**
     * These keys are passed to getSettingByDefault, one per ad type, and the same strings are
     * checked in settingCache.
     */
    private const val SETTING_DEF_SPLASH = "def_splash"

    private const val SETTING_DEF_BANNER = "def_banner"

    private const val SETTING_DEF_NATIVE = "def_native"

    private const val SETTING_DEF_NATIVE_ICON = "def_native_icon"

    private const val SETTING_DEF_INTERSTITIAL = "def_iv"

    private const val SETTING_DEF_REWARD_VIDEO = "def_rv"

    private const val SETTING_DEF_OW_FLOWICON = "def_ow_flowicon"

    private const val SETTING_DEF_OW_NATIVE = "def_ow_native"

    private const val SETTING_DEF_OW_NATIVE_ICON = "def_ow_native_icon"

    private const val SETTING_DEF_FLOWICON = "def_flowicon"

    private val settingDao = AppDatabase.getInstance().settingDao()

    /**
     * Shared by the default getters and getSettingByUnitId, so a unit id equal to a def_ key reads
     * the same entry. Only non-null rows are stored.
     */
    private val settingCache = mutableMapOf<String, Setting>()

    fun getAllSettings(): List<Setting> {
        return settingDao.getSettingAll()
    }

    /**
     * The cache check uses the def_banner key, but the store uses the loaded row's unitId. A later
     * call is served from memory only when the two match; otherwise it queries again. The same
     * pattern repeats in every default getter below.
     */
    fun getBannerDefaultSetting(): Setting {
        if (settingCache.containsKey(SETTING_DEF_BANNER)) {
            return settingCache[SETTING_DEF_BANNER]!!
        }
        return settingDao.getSettingByDefault(SETTING_DEF_BANNER).apply {
            settingCache[unitId] = this
        }
    }

    fun getFlowIconDefaultSetting(): Setting {
        if (settingCache.containsKey(SETTING_DEF_FLOWICON)) {
            return settingCache[SETTING_DEF_FLOWICON]!!
        }
        return settingDao.getSettingByDefault(SETTING_DEF_FLOWICON).apply {
            settingCache[unitId] = this
        }
    }

    fun getIvDefaultSetting(): Setting {
        if (settingCache.containsKey(SETTING_DEF_INTERSTITIAL)) {
            return settingCache[SETTING_DEF_INTERSTITIAL]!!
        }
        return settingDao.getSettingByDefault(SETTING_DEF_INTERSTITIAL).apply {
            settingCache[unitId] = this
        }
    }

    fun getNativeDefaultSetting(): Setting {
        if (settingCache.containsKey(SETTING_DEF_NATIVE)) {
            return settingCache[SETTING_DEF_NATIVE]!!
        }
        return settingDao.getSettingByDefault(SETTING_DEF_NATIVE).apply {
            settingCache[unitId] = this
        }
    }

    fun getNativeIconDefaultSetting(): Setting {
        if (settingCache.containsKey(SETTING_DEF_NATIVE_ICON)) {
            return settingCache[SETTING_DEF_NATIVE_ICON]!!
        }
        return settingDao.getSettingByDefault(SETTING_DEF_NATIVE_ICON).apply {
            settingCache[unitId] = this
        }
    }

    /**
     * OfferRepository.findFlowIcon falls back to this Setting when a unit has no Setting of its
     * own.
     */
    fun getOwFlowIconDefaultSetting(): Setting {
        if (settingCache.containsKey(SETTING_DEF_OW_FLOWICON)) {
            return settingCache[SETTING_DEF_OW_FLOWICON]!!
        }
        return settingDao.getSettingByDefault(SETTING_DEF_OW_FLOWICON).apply {
            settingCache[unitId] = this
        }
    }

    fun getOwNativeDefaultSetting(): Setting {
        if (settingCache.containsKey(SETTING_DEF_OW_NATIVE)) {
            return settingCache[SETTING_DEF_OW_NATIVE]!!
        }
        return settingDao.getSettingByDefault(SETTING_DEF_OW_NATIVE).apply {
            settingCache[unitId] = this
        }
    }

    fun getOwNativeIconDefaultSetting(): Setting {
        if (settingCache.containsKey(SETTING_DEF_OW_NATIVE_ICON)) {
            return settingCache[SETTING_DEF_OW_NATIVE_ICON]!!
        }
        return settingDao.getSettingByDefault(SETTING_DEF_OW_NATIVE_ICON).apply {
            settingCache[unitId] = this
        }
    }

    fun getRewardVideoDefaultSetting(): Setting {
        if (settingCache.containsKey(SETTING_DEF_REWARD_VIDEO)) {
            return settingCache[SETTING_DEF_REWARD_VIDEO]!!
        }
        return settingDao.getSettingByDefault(SETTING_DEF_REWARD_VIDEO).apply {
            settingCache[unitId] = this
        }
    }

    fun getSplashDefaultSetting(): Setting {
        if (settingCache.containsKey(SETTING_DEF_SPLASH)) {
            return settingCache[SETTING_DEF_SPLASH]!!
        }
        return settingDao.getSettingByDefault(SETTING_DEF_SPLASH).apply {
            settingCache[unitId] = this
        }
    }

    /**
     * A miss is not remembered. When the DAO finds no row, nothing is cached, and each later call
     * queries again. A hit stays in memory even after saveSetting changes that row.
     */
    fun getSettingByUnitId(unitId: String): Setting? {
        if (settingCache.containsKey(unitId)) {
            return settingCache[unitId]
        }
        val cache = settingDao.getSettingByUnitId(unitId)
        cache?.run {
            settingCache[unitId] = this
        }
        return cache
    }

    /**
     * Leaves settingCache untouched, so the getters keep returning any earlier cached copy for
     * that unit. ConfigHelper.saveSetting, by contrast, drops its entry.
     */
    fun saveSetting(setting: Setting) {
        settingDao.updateOrAddSetting(setting)
    }

}
