/*
 * Holds per-unit settings parsed from a JSON object with short keys, stored in the rx_ow_setting
 * table and passed between components as a Parcelable. fromJson fills every column and falls back
 * to a default for each absent key, while the no-argument constructor supplies its own defaults.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them, so both must
 * change together.
 */
package com.alrebex.cache.database.entity

import android.os.Parcel
import android.os.Parcelable
import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey
import org.json.JSONObject

/**
 * Because cacheEndTime is declared in the body rather than in the primary constructor, data-class
 * equals, hashCode, toString and copy ignore it. A copy therefore gets a fresh expiry six hours
 * after the copy is made.
 */
@Entity(tableName = "rx_ow_setting")
data class OWSetting(
    @PrimaryKey @ColumnInfo(name = "unit_id") var unitId: String,
    @ColumnInfo(name = "risk_control") var riskControl: Int,
    @ColumnInfo(name = "app_image") var appImage: String,
    @ColumnInfo(name = "vc_name") var vcName: String,
    @ColumnInfo(name = "vc_icon") var vcIcon: String,
    @ColumnInfo(name = "color") var color: Int,
    @ColumnInfo(name = "daily_download_cap") var dailyDownloadCap: Int,
    @ColumnInfo(name = "refresh_internal") var refreshInternal: Int,
    @ColumnInfo(name = "area_domain_cachetime") var areaDomainCacheTime: Int,
    @ColumnInfo(name = "pending_show") var pendingShow: Int,
    @ColumnInfo(name = "jump_type") var jumpType: Int,
) : Parcelable {
    // Cached setting expires six hours after creation.
    @ColumnInfo(name = "cache_end_time")
    var cacheEndTime: Long = System.currentTimeMillis() + 6 * 60 * 60 * 1000

    constructor() : this(
        "",
        1,
        "",
        "",
        "",
        1,
        1,
        300000,
        0,
        1,
        2
    )

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
        // Runs after the property initializer, so the parcelled expiry replaces the fresh six-hour
        // default.
        cacheEndTime = parcel.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (dest != null) {
            dest.writeString(unitId)
            dest.writeInt(riskControl)
            dest.writeString(appImage)
            dest.writeString(vcName)
            dest.writeString(vcIcon)
            dest.writeInt(color)
            dest.writeInt(dailyDownloadCap)
            dest.writeInt(refreshInternal)
            dest.writeInt(areaDomainCacheTime)
            dest.writeInt(pendingShow)
            dest.writeInt(jumpType)
            // Written last, to match the read that follows the primary-constructor arguments in
            // the parcel constructor.
            dest.writeLong(cacheEndTime)
        }
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    companion object {

        /**
         * Returns null only for a null object. A present but empty object still yields a setting
         * built entirely from defaults, for example refreshInternal 300000 when hpri is absent or
         * not numeric.
         */
        fun fromJson(unitId: String, json: JSONObject?): OWSetting? {
            if (json != null) {
                val riskControl = json.optInt("rc", 1)
                val appImage = json.optString("aim", "")
                val vcName = json.optString("vcn", "")
                val vcIcon = json.optString("vcico", "")
                val color = json.optInt("color", 1)
                val dailyDownloadCap = json.optInt("ddlc", 1)
                val refreshInternal = json.optInt("hpri", 300000)
                val areaDomainCacheTime = json.optInt("gad_ct", 360)
                val pendingShow = json.optInt("sp", 1)
                val jumpType = json.optInt("jt", 2)
                return OWSetting(
                    unitId,
                    riskControl,
                    appImage,
                    vcName,
                    vcIcon,
                    color,
                    dailyDownloadCap,
                    refreshInternal,
                    areaDomainCacheTime,
                    pendingShow,
                    jumpType
                )
            }
            return null
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<OWSetting> {
            override fun createFromParcel(parcel: Parcel): OWSetting {
                return OWSetting(parcel)
            }

            override fun newArray(size: Int): Array<OWSetting?> {
                return arrayOfNulls(size)
            }
        }
    }
}
