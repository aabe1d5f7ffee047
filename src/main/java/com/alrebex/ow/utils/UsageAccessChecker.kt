/*
 * Asks AppOpsManager whether the usage-stats op is allowed for this process's uid and package.
 */
package com.alrebex.ow.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Process

/**
 * Whether the user has given this app usage access (Settings > Usage access).
 */
object UsageAccessChecker {

    /**
     * checkOpNoThrow is deprecated on newer API levels; the call is kept and the warning
     * suppressed.
     */
    @Suppress("DEPRECATION")
    fun hasUsageStatsPermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Only MODE_ALLOWED counts; MODE_DEFAULT or any other mode gives false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
                AppOpsManager.MODE_ALLOWED
    }

    fun hasUsageAccess(context: Context): Boolean = hasUsageStatsPermission(context)
}
