/*
 * String storage keys grouped by use: one key for a cache time and one for the SDK base setting.
 */
package com.alrebex.constants

object StorageKeys {

    object CacheKeys {
        /**
         * 缓存时间
         */
        const val CACHE_TIME = "cache_time"

    }

    object SettingKeys {

        /**
         * SDK基础配置
         */
        const val SETTING = "rx_setting"
    }

}
