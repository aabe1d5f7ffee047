/*
 * Records tasks per campaign and returns those whose click time falls within the last ten minutes.
 */
package com.alrebex.ow.core.cache.dao

import com.alrebex.ow.core.bean.UnActionTask
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

/**
 * 操作类
 */
class UnActionTaskDao(db: BaseDatabase) : BaseDao(db) {

    private fun findByCampaignId(
        @Parameter(columnName = "campaign_id") campaignId: String
    ): List<UnActionTask> {
        return select( UnActionTask::class.java, whereArgs = { arrayOf(campaignId) })
    }

    /**
     * 添加或更新一个 [UnActionTask] 任务记录
     */
    fun addOrUpdateUnActionTask(
        unActionTask: UnActionTask,
        @Parameter(columnName = "campaign_id") campaignId: String = unActionTask.campaignId
    ) {
        // A prior row for the campaign id turns the write into an update matched on that id, so
        // repeated writes for one campaign reuse its row.
        if (findByCampaignId(campaignId).isEmpty()) {
            insert(unActionTask)
        } else {
            update(unActionTask, whereArgs = { arrayOf(campaignId) })
        }
    }

    /**
     * 获取10分钟内有效的任务数据
     */
    fun getEffectiveUnActionTask(
        @Parameter(columnName = "click_time")
        clickTime: Long = System.currentTimeMillis() - (1000 * 60 * 10)
    ): List<UnActionTask> {
        // The default cutoff is now minus 600,000 ms (1000 × 60 × 10). With ">", a task clicked
        // nine minutes ago is returned and one clicked eleven minutes ago is not.
        return select(
            UnActionTask::class.java,
            whereArgs = { arrayOf(clickTime) },
            where = { arrayOf(">") }
        )
    }
}
