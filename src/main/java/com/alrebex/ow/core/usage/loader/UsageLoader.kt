/*
 * Turns changed usage records into task-step reports. Each record that has a current task item is
 * tracked as an app-open event. Once its accumulated usage time reaches the minutes that item
 * requires, the step is reported. On status 1, the callback gets a clone carrying the reduced time
 * and the returned task state.
 */
package com.alrebex.ow.core.usage.loader

import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.core.manager.TaskManager
import com.alrebex.ow.track.EventTracker

 internal class UsageLoader {

    fun reportUsages(changedUsageList: List<UsageBean>, callBack: ReportCallback) {
                changedUsageList.forEach { usageBean ->
                    usageBean.getCurrentTaskItem()?.let {
                        val extraParams = mutableMapOf<String, Any?>()
                        extraParams["offer_id"] = usageBean.offerId
                        EventTracker.trackEventWithParams("ow_app_open",
                            null, null, extraParams)
                        // process is in minutes, so a process of 5 needs at least 300000 ms; below
                        // that no step is reported this round, but the open event above is still
                        // tracked.
                        if (usageBean.usageTime >= it.process * 60 * 1000) { // 使用时长达到当前任务要求后上报
                            TaskManager.reportTaskStep(
                                RXWallImpl.getInstance().getUserId(),
                                usageBean.offerId.toString(), // 上报 usageBean 的 offer id
                                it.step
                            ) { s, r ->
                                if (s == 1) {
                                    // For example, 420000 ms against a 5-minute step leaves 120000
                                    // ms carried toward the next step.
                                    val tmpBean = usageBean.clone().apply {
                                        usageTime = usageTime - (it.process * 60 * 1000) // 当前步骤已完成，从累计时长中扣除该步骤所需时长
                                        taskListString = r!!.taskListString
                                        this.finishedStep = r.finishStep
                                        this.myReward = r.myReward
                                        this.taskAvailableTime = r.taskAvailableTime
                                    }
                                    callBack.onReportSuccess(tmpBean, r!!.offerStatus)
                                }
                            }
                        }
                    }
                }
            }

     internal interface ReportCallback {
         /**
          * 上报成功回调
          */
        fun onReportSuccess(bean: UsageBean, offerStatus: Int)
    }
}
