/*
 * Builds the key-value maps sent with ad requests. params() gathers app, user, SDK and device
 * fields from the SDK's current state into a new map on every call. Each companion builder adds
 * its own unit-specific keys to such a map, so no request's map is shared with another. The device
 * fields are read through the context held by AppLifecycleManager.
 */
package com.alrebex.tools

import android.os.Build
import com.alrebex.AppLifecycleManager
import com.alrebex.Const
import com.alrebex.RXSDK
import com.alrebex.rcommonlib.utils.DensityUtils
import java.util.Locale

/**
 * The parameters every request to the ad servers carries (app, user, SDK, device), and the per-request sets
 * built on them.
 */
class SessionParams private constructor() {

    companion object {
        val instance = SessionParams()

        /**
         * Adds only the unit id, on top of the common fields.
         */
        fun forSetting(unitId: String): Map<String, Any> = instance.params().apply { put("unit_id", unitId) }

        /** [cachedOffers]: how many answers the unit already holds (OfferCacheRepository). */
        fun forSdk(adType: Int, unitId: String, bidFloor: Double, cachedOffers: Int): Map<String, Any> =
            instance.params().apply {
                put("ad_type", adType)
                put("unit_id", unitId)
                put("bid_floor", bidFloor)
                put("cached_offers", cachedOffers)
            }

        /**
         * Carries the same first three keys as forSdk, but sends the request attempt count under
         * Const.Params.REQ_TIMES instead of the cached-offer count.
         */
        fun buildParams(adType: Int, unitId: String, bidFloor: Double, times: Int): Map<String, Any> =
            instance.params().apply {
                put("ad_type", adType)
                put("unit_id", unitId)
                put("bid_floor", bidFloor)
                put(Const.Params.REQ_TIMES, times)
            }

        /**
         * Adds the user id in place of any bid or count fields.
         */
        fun buildTrackingParams(adType: Int, unitId: String, userId: String): Map<String, Any> =
            instance.params().apply {
                put("ad_type", adType)
                put("unit_id", unitId)
                put("user_id", userId)
            }
    }

    /** A fresh map on each call, so callers may add to it. */
    fun params(): MutableMap<String, Any> {
        val context = AppLifecycleManager.getInstance().context
        // app_id falls back to an empty string when the SDK has no app id. The network and device
        // strings are read fresh on every call.
        return mutableMapOf(
            "app_id" to (RXSDK.appID ?: ""),
            "rxuid" to RXSDK.RXUid,
            "sdk_version" to Const.Params.SdkVersion,
            "sdk_version_name" to Const.Params.SdkVersionName,
            "system" to Const.Params.System,
            "os_version" to Build.VERSION.SDK_INT,
            "device" to DensityUtils.deviceInfo(),
            "network" to DensityUtils.networkInfo(context),
            "package_name" to context.packageName,
            "language" to Locale.getDefault().toString(),
            "ua" to Const.WebConfig.userAgent
        )
    }
}
