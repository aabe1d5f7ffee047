/*
 * Interceptor that removes from the shared package list every package that logged a usage event in
 * the last ten minutes, then proceeds. Filtering runs only when the list is non-empty, the device
 * runs Android 10 or later, usage access is granted and the usage stats service is available.
 * Otherwise the chain proceeds with the list untouched.
 */
package com.alrebex.ow.core.manager.interceptor

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import com.alrebex.AppLifecycleManager
import com.alrebex.ow.rest.Chain
import com.alrebex.ow.rest.Interceptor
import com.alrebex.ow.utils.UsageAccessChecker

class UsageEventInterceptor() : Interceptor {

    override fun intercept(chain: Chain) {
        chain as PackageFilterChain
        val list = chain.filterDataResult
        val usm = getUsageStatsManager()
        val ts = System.currentTimeMillis()
        if (list.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            UsageAccessChecker.hasUsageAccess(AppLifecycleManager.getInstance().context) && usm != null
        ) {
            val excludePackages = ArrayList<String>()
            // The window is 10 * 60 * 1000 = 600000 ms, which covers the ten minutes before now.
            val events = usm.queryEvents(ts - 10 * 60 * 1000, ts)
            // One event object is reused and refilled by each getNextEvent call.
            val usageEvent = UsageEvents.Event()
            while (events.hasNextEvent()) {
                events.getNextEvent(usageEvent)
                // Packages already found to match nothing are skipped, so the list is not scanned
                // again for them.
                if (excludePackages.contains(usageEvent.packageName)) {
                    // 已经处理过
                    continue
                } else {
                    // 没有处理过!!!
                    val filterPackages = chain.filterDataResult.filter {
                        it == usageEvent.packageName
                    }
                    chain.filterDataResult.removeAll(filterPackages)
                    // A package is cached only when it matched nothing. A removed package gets
                    // cached on its next event, when the filter finds it gone.
                    if (filterPackages.isEmpty()) {
                        excludePackages.add(usageEvent.packageName)
                    }
                }
            }
            chain.proceed()
        } else {
            chain.proceed()
        }
    }

    private fun getUsageStatsManager(): UsageStatsManager? {
        var usageStatsManager: UsageStatsManager? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val context = AppLifecycleManager.getInstance().context
            usageStatsManager =
                context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
        }
        return usageStatsManager
    }
}
