/*
 * Removes items from the chain's list whose package appears in the stored recent usage stats, then
 * always calls proceed. Filtering runs only when the list is not empty, the API level is 29 (Q) or
 * higher, usage-stats permission is granted and the stats are not empty.
 */
package com.alrebex.ow.mvp.model.impl.interceptor.discovery

import android.content.Context
import android.os.Build
import com.alrebex.ow.core.cache.repository.FilterUsageStatsRepository
import com.alrebex.ow.rest.Chain
import com.alrebex.ow.rest.Interceptor
import com.alrebex.ow.utils.UsageAccessChecker

class UnusedAppFilterInterceptor(
    private val context: Context
) : Interceptor {

    override fun intercept(chain: Chain) {
        val chainData = chain as FilterChain
        val listData = chainData.dataList
        if (listData.isEmpty()) {
            chain.proceed()
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            chain.proceed()
            return
        }
        if (!UsageAccessChecker.hasUsageStatsPermission(context)) {
            chain.proceed()
            return
        }
        val stats = FilterUsageStatsRepository.getRecentUsageStats()
        if (stats.isNotEmpty()) {
            val filterData = listData.filter {
                stats.none { statsBean ->
                    statsBean.packageName == it.packageName
                }
            }
            // Equal sizes mean nothing was dropped. Otherwise the list is refilled in place so
            // later interceptors see the result; for example, 3 items with one package in the
            // stats leave 2.
            if (filterData.size != chainData.dataList.size) {
                chainData.dataList.clear()
                chainData.dataList.addAll(filterData)
            }
        }
        chain.proceed()
    }


}
