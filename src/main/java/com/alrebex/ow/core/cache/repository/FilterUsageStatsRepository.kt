/*
 * Forwards reads to getUsageStatsWithin24Hours and saves to addOrUpdateUsageStatsCache on a DAO
 * taken once from the AppDatabase singleton, with nothing cached or filtered here.
 */
package com.alrebex.ow.core.cache.repository

import com.alrebex.ow.core.bean.FilterUsageStats
import com.alrebex.ow.core.cache.AppDatabase
import com.alrebex.ow.core.cache.dao.DiscoveryFilterUsageStatsDao

object FilterUsageStatsRepository {

    private val usageStatsDao: DiscoveryFilterUsageStatsDao = AppDatabase.getInstance().getDiscoveryFilterUsageStatsDao()

    fun getRecentUsageStats() : List<FilterUsageStats>{
        return usageStatsDao.getUsageStatsWithin24Hours()
    }

    fun saveUsageStats(filterUsageStats:FilterUsageStats){
        usageStatsDao.addOrUpdateUsageStatsCache(filterUsageStats)
    }

}
