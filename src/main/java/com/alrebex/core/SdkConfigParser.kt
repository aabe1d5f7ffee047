package com.alrebex.core

import com.alrebex.AppLifecycleManager
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.SettingRepository
import com.alrebex.constants.StorageKeys
import com.alrebex.rcommonlib.utils.SharedPrefUtil
import org.json.JSONObject

/**
 * Stores the init answer's settings: data maps each unit id (or "def_*" default key) to its setting; the
 * time they were received starts the settings cache's six hours.
 */
class SdkConfigParser {

    fun parse(data: JSONObject?) {
        // Null data saves no settings but still stamps the cache time. A value that is not an
        // object makes getJSONObject throw, skipping the remaining units and the stamp.
        data?.keys()?.forEach { unitId ->
            val json = data.getJSONObject(unitId)
            SettingRepository.saveSetting(Setting().apply {
                this.unitId = unitId
                // A missing key keeps the new Setting's default of 0.
                adCacheTime = json.optLong("ad_cache_time", adCacheTime)
                arEnable = json.optInt("ar_enable", arEnable)
                closeButtonPos = json.optInt("close_button_pos", closeButtonPos)
                closeButtonDelayTime = json.optInt("close_button_delay_time", closeButtonDelayTime)
            })
        }
        // Written only after every setting has been saved.
        SharedPrefUtil.put(
            AppLifecycleManager.getInstance().context, StorageKeys.SettingKeys.SETTING,
            StorageKeys.CacheKeys.CACHE_TIME, System.currentTimeMillis()
        )
    }
}
