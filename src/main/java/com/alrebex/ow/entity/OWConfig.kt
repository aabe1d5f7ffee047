/*
 * Carries one offer wall unit's settings between Android components as a Parcelable. writeToParcel
 * writes the nine fields in a fixed order and the Parcel constructor reads them back in that same
 * order. The private fields are exposed only through read-only getters.
 */
package com.alrebex.ow.entity

import android.os.Parcel
import android.os.Parcelable
import com.alrebex.cache.database.entity.OWSetting
import com.alrebex.ow.api.RXWallImpl

data class OWConfig(

    private val appId: String?,

    private val unitId: String?,

    private val adType: Int,

    private val resourceId: String?,

    private val originImpressionUrl: String?,

    private val originAppendParams: String?,

    private val setting: OWSetting?,

    val userId: String? = RXWallImpl.getInstance().getUserId(),

    val channel: String? = null,

) : Parcelable {

    /**
     * The reads must match the order and types in writeToParcel, or every later field gets shifted
     * data.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(OWSetting::class.java.classLoader),
        parcel.readString(),
        parcel.readString()
    )

    val appIdValue get() = appId

    val unitIdValue get() = unitId

    val adTypeValue get() = adType

    val resourceIdValue get() = resourceId

    val originImpressionUrlValue get() = originImpressionUrl

    val originAppendParamsValue get() = originAppendParams

    val settingValue get() = setting

    /**
     * This returns the same setting object as settingValue and getSetting().
     */
    val owSetting get() = setting

    fun getSetting() = setting

    override fun writeToParcel(dest: Parcel, flag: Int) {
        dest?.run {
            writeString(appId)
            writeString(unitId)
            writeInt(adType)
            writeString(resourceId)
            writeString(originImpressionUrl)
            writeString(originAppendParams)
            writeParcelable(setting, flag)
            writeString(userId)
            writeString(channel)
        }
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android uses to
     * rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<OWConfig> {
        override fun createFromParcel(parcel: Parcel): OWConfig {
            return OWConfig(parcel)
        }

        override fun newArray(size: Int): Array<OWConfig?> {
            return arrayOfNulls(size)
        }
    }

}
