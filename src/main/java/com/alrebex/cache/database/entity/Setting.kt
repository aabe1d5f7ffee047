package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey

/**
 * An ad unit's setting, or a default one under a "def_*" key. Times are in seconds; arEnable below 4 turns
 * auto-refresh off, else it is the refresh delay; closeButtonPos 1-4 is the close button's corner.
 */
@Entity(tableName = "rx_setting")
class Setting {
    /**
     * One setting per unit id or "def_*" key.
     */
    @PrimaryKey @ColumnInfo(name = "unit_id") var unitId: String = ""
    /**
     * Seconds; isCacheValid multiplies by 1000, so 1800 keeps an offer valid for 30 minutes.
     */
    @ColumnInfo(name = "ad_cache_time") var adCacheTime: Long = 0
    @ColumnInfo(name = "ar_enable") var arEnable: Int = 0
    @ColumnInfo(name = "close_button_pos") var closeButtonPos: Int = 0
    @ColumnInfo(name = "close_button_delay_time") var closeButtonDelayTime: Int = 0
}
