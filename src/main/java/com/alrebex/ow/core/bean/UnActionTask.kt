/*
 * Stores one offer-wall campaign task as a database row keyed by campaignId, filled from a
 * DiscoveryItem when the user acts on it. Its step list is kept as JSON text in the task_list
 * column. parseFromDiscoveryItem writes that text through taskListToJson, while taskJsonToList and
 * getTaskBeanByStep read it back into TaskItemBean objects each time they are called. Nothing is
 * cached, so changing taskListString directly changes what later lookups return.
 */
package com.alrebex.ow.core.bean

import com.alrebex.ow.mvp.model.entity.DiscoveryItem
import com.alrebex.ow.mvp.model.entity.TaskItemBean
import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey
import org.json.JSONArray

@Entity(tableName = "rx_ow_unaction")
data class UnActionTask(
    @ColumnInfo(name = "campaign_id")
    @PrimaryKey
    var campaignId: String = "",
    @ColumnInfo(name = "unit_id")
    var unitId: String = "",
    @ColumnInfo(name = "title")
    var title: String = "",
    @ColumnInfo(name = "body")
    var body: String = "",
    @ColumnInfo(name = "package_name")
    var packageName: String = "",
    @ColumnInfo(name = "icon")
    var iconUrl: String = "",
    @ColumnInfo(name = "image")
    var imageUrl: String = "",
    @ColumnInfo(name = "impression_url")
    var impressionUrl: String = "",
    @ColumnInfo(name = "click_url")
    var clickUrl: String = "",
    @ColumnInfo(name = "notice_url")
    var noticeUrl: String = "",
    @ColumnInfo(name = "cta")
    var cta: String = "",
    @ColumnInfo(name = "total_reward")
    var totalReward: Int = 0,
    @ColumnInfo(name = "task_step_desc")
    var taskStepDesc: String = "",
    @ColumnInfo(name = "task_id")
    var taskId: Int = 0,
    @ColumnInfo(name = "task_type")
    var taskType: Int = 1,
    @ColumnInfo(name = "click_time")
    var clickTime: Long = 0,
    @ColumnInfo(name = "task_list")
    var taskListString: String = "[]"
) {

    // Parameterless form starts with task type 0, unlike the default argument
    constructor() : this("", "", "", "", "", "", "", "", "", "", "", 0, "", 0, 0, 0L, "[]")

    /**
     * Returns the first parsed item whose step equals the argument. It returns null when no step
     * matches or when the stored JSON cannot be parsed, and it reparses taskListString on every
     * call.
     */
    fun getTaskBeanByStep(step: Int): TaskItemBean? {
        return taskJsonToList().firstOrNull {
            it.step == step
        }
    }

    /**
     * Overwrites this instance in place and returns it, so it can be chained onto a constructor
     * call. unitId is not copied and keeps its earlier value.
     */
    fun parseFromDiscoveryItem(discoveryItem: DiscoveryItem): UnActionTask {
        this.campaignId = discoveryItem.campaignId
        this.title = discoveryItem.title
        this.body = discoveryItem.body
        this.packageName = discoveryItem.packageName
        this.iconUrl = discoveryItem.iconUrl
        this.imageUrl = discoveryItem.imageUrl
        this.impressionUrl = discoveryItem.impressionUrl
        this.clickUrl = discoveryItem.clickUrl
        this.noticeUrl = discoveryItem.noticeUrl
        this.cta = discoveryItem.cta
        this.totalReward = discoveryItem.totalReward
        this.taskStepDesc = discoveryItem.taskStepDesc
        this.taskId = discoveryItem.taskId
        this.taskType = discoveryItem.taskType
        // Records when this method ran, in epoch milliseconds, rather than any time carried by the
        // DiscoveryItem.
        this.clickTime = System.currentTimeMillis()
        this.taskListString = taskListToJson(discoveryItem.taskList)
        return this
    }

    /**
     * Rebuilds the step list from taskListString and skips entries for which parseFromJson returns
     * null. Any exception is swallowed: malformed text fails in the JSONArray constructor and
     * yields an empty list, while a failure partway through returns the items parsed so far.
     */
    fun taskJsonToList(): List<TaskItemBean> {
        val list = mutableListOf<TaskItemBean>()
        try {
            val jsonArray = JSONArray(taskListString)
            val num = jsonArray.length()
            for (i in 0 until num) {
                TaskItemBean.parseFromJson(jsonArray.optJSONObject(i))?.run {
                    list.add(this)
                }
            }
        } catch (e: Exception) {
        }
        return list
    }

    /**
     * Serializes the items with toJsonObject in list order. An empty list produces "[]", the same
     * value as the column default, so taskJsonToList reads both the same way.
     */
    fun taskListToJson(list: List<TaskItemBean>): String {
        val jsonArray = JSONArray()
        list.forEach {
            jsonArray.put(it.toJsonObject())
        }
        return jsonArray.toString()
    }
}
