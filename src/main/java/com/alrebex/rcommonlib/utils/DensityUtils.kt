package com.alrebex.rcommonlib.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.util.TypedValue
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Screen units and the device facts the SDK sends.
 */
object DensityUtils {

    /**
     * Truncates toward zero: 1.5dp at density 2.75 is 4.125px, which gives 4.
     */
    fun dpToPx(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    fun spToPx(context: Context, sp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()

    /**
     * Joined with underscores, as "<manufacturer>_<model>_33" on API level 33.
     */
    fun deviceInfo(): String = "${Build.MANUFACTURER}_${Build.MODEL}_${Build.VERSION.SDK_INT}"

    /**
     * The active network's type name ("WIFI", "MOBILE"), or "none".
     */
    @Suppress("DEPRECATION")
    fun networkInfo(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Null when no network is active, and also when the service is missing; either way the
        // result is "none".
        return manager?.activeNetworkInfo?.typeName ?: "none"
    }

    /**
     * The advertising id, or "" when Google Play services cannot give it; blocks, so not on the main thread.
     */
    fun getAdId(context: Context): String = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
    } catch (e: Exception) {
        ""
    }
}
