/*
 * Tracks one offer's app-usage progress as a row keyed by offerId. It holds the usage time, the
 * number of finished steps, the reward and the step list as JSON text. The task lookups parse that
 * text on each call and use finishedStep to pick the current step. usageStatus and timeStamp sit
 * outside the constructor, so only clone carries them over.
 */
package com.alrebex.ow.core.bean

import com.alrebex.ow.mvp.model.entity.TaskItemBean
import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey
import org.json.JSONArray

@Entity(tableName = "ow_usage")
data class UsageBean(
    @ColumnInfo(name = "package_name")
    var packageName: String,
    @ColumnInfo(name = "icon")
    var iconUrl: String,
    @ColumnInfo(name = "usage_time")
    var usageTime: Long,
    @ColumnInfo(name = "offer_id")
    @PrimaryKey
    var offerId: Int,
    @ColumnInfo(name = "finished_step")
    var finishedStep: Int,
    @ColumnInfo(name = "taskList")
    var taskListString: String,
    @ColumnInfo(name = "my_reward")
    var myReward: Int,
    @ColumnInfo(name = "available_time")
    var taskAvailableTime: Long,
    @ColumnInfo(name = "task_id")
    var taskId: Int,
    @ColumnInfo(name = "task_type")
    var taskType: Int = 1
) {
    /**
     * Declared in the class body, so it has no ColumnInfo and is left out of the data-class
     * equals, hashCode, toString and copy.
     */
    var usageStatus: UsageStatus = UsageStatus.BACKGROUND
    var timeStamp: Long = System.currentTimeMillis()

    /**
     * taskAvailableTime starts at 1 here, so a fresh instance is not time-locked.
     */
    constructor() : this("", "", 0, 0, 0, "", 0, 1, 0)

    /**
     * copy would reset usageStatus and timeStamp to their initializers. This rebuilds the object
     * and then copies those two fields explicitly.
     */
    fun clone(): UsageBean {
        return UsageBean(
            packageName,
            iconUrl,
            usageTime,
            offerId,
            finishedStep,
            taskListString,
            myReward,
            taskAvailableTime,
            taskId,
            taskType
        ).also {
            it.usageStatus = usageStatus
            it.timeStamp = timeStamp
        }
    }

    fun getTaskBeanByStep(step: Int): TaskItemBean? {
        return getTaskList().firstOrNull {
            it.step == step
        }
    }

    /**
     * Picks the step right after the finished ones. For example, finishedStep 2 selects the item
     * with step 3, and the result is null when no item has that step.
     */
    fun getCurrentTaskItem(): TaskItemBean? {
        return getTaskList().firstOrNull {
            it.step == finishedStep + 1
        }
    }

    /**
     * Same parsing as taskJsonToList in UnActionTask, but it also passes finishedStep to
     * parseFromJson for each entry. Exceptions are swallowed the same way.
     */
    fun getTaskList(): List<TaskItemBean> {
        val list = mutableListOf<TaskItemBean>()
        try {
            val jsonArray = JSONArray(taskListString)
            val num = jsonArray.length()
            for (i in 0 until num) {
                val taskItemBean =
                    TaskItemBean.parseFromJson(jsonArray.optJSONObject(i), finishedStep)
                taskItemBean?.run {
                    list.add(taskItemBean!!)
                }
            }
        } catch (e: Exception) {
        }
        return list
    }

    /**
     * A value of zero or less counts as locked. For example, 0 returns true and 1 returns false.
     */
    fun isTaskTimeLock(): Boolean {
        return taskAvailableTime <= 0
    }

    companion object {
        /**
         * Callable without an instance. It produces the text that getTaskList later parses from
         * taskListString.
         */
        fun taskListToJson(list: List<TaskItemBean>): String {
            val jsonArray = JSONArray()
            list.forEach {
                jsonArray.put(it.toJsonObject())
            }
            return jsonArray.toString()
        }
    }
}
