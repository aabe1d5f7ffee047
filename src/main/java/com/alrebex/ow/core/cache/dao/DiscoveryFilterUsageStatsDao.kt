/*
 * Stores filter usage statistics per campaign id and reads back those recorded within the last
 * day.
 */
package com.alrebex.ow.core.cache.dao

import com.alrebex.ow.core.bean.FilterUsageStats
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class DiscoveryFilterUsageStatsDao(db: BaseDatabase) : BaseDao(db) {

    private fun findByCampaignId(
        @Parameter(columnName = "campaign_id")
        campaignId: String
    ): List<FilterUsageStats> {
        return select(FilterUsageStats::class.java, whereArgs = { arrayOf(campaignId) })
    }

    fun addOrUpdateUsageStatsCache(
        filterUsageStats: FilterUsageStats,
        @Parameter(columnName = "campaign_id")
        campaignId: String = filterUsageStats.campaignId
    ) {
        // If a row already exists for the campaign id, the write becomes an update filtered by
        // that id; if none exists, the record is inserted.
        if (findByCampaignId(campaignId).isEmpty()) {
            insert(filterUsageStats)
        } else {
            update(filterUsageStats, whereArgs = { arrayOf(campaignId) })
        }
    }

    /**
     * The default cutoff is now minus 86,400,000 ms (24 × 60 × 60 × 1000, which fits in Int before
     * it widens to Long). The ">" operator keeps rows whose usage_time is later than that cutoff.
     */
    fun getUsageStatsWithin24Hours(
        @Parameter(columnName = "usage_time")
        usageTime: Long = System.currentTimeMillis() - (24 * 60 * 60 * 1000)
    ): List<FilterUsageStats> {
        return select(
            FilterUsageStats::class.java,
            whereArgs = { arrayOf(usageTime) },
            where = { arrayOf(">") }
        )
    }

}
