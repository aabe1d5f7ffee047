/*
 * Holds one discovery entry as a mutable data class and fills it from a JSONObject. updateFromJson
 * overwrites every field from its key and rebuilds both task lists.
 */
package com.alrebex.ow.mvp.model.entity

import org.json.JSONObject

data class DiscoveryItem(
    var campaignId: String = "",
    var title: String = "",
    var body: String = "",
    var packageName: String = "",
    var iconUrl: String = "",
    var imageUrl: String = "",
    var impressionUrl: String = "",
    var clickUrl: String = "",
    var noticeUrl: String = "",
    var cta: String = "",
    var linkType: Int = 2,
    var taskId: Int = 0,
    var totalReward: Int = 0,
    var taskStepDesc: String = "",
    var taskType: Int = 1,
    var price: Double = 0.0,
    var taskList: MutableList<TaskItemBean> = mutableListOf(),
    var taskEventList: MutableList<TaskEventBean> = mutableListOf()
) {

    // At most the first three tasks
    fun getLimitedTaskList(): List<TaskItemBean> {
        // Exactly three tasks fall to the else branch; for five tasks, subList(0, 3) returns a
        // view of indices 0 to 2 backed by taskList, not a copy.
        return when {
            taskList.size <= 0 -> {
                return mutableListOf()
            }
            taskList.size < 3 -> {
                return taskList
            }
            else -> {
                taskList.subList(0, 3)
            }
        }
    }

    fun updateFromJson(json: JSONObject) {
        // optString yields an empty string when a key is absent, so earlier values are not kept.
        campaignId = json.optString("id")
        title = json.optString("title")
        body = json.optString("body")
        packageName = json.optString("package_name")
        iconUrl = json.optString("icon")
        imageUrl = json.optString("image")
        impressionUrl = json.optString("impression_url")
        clickUrl = json.optString("click_url")
        noticeUrl = json.optString("notice_url")
        cta = json.optString("cta") ?: ""
        // optInt yields 0 for a missing key, so linkType and taskType become 0 rather than their
        // constructor defaults.
        linkType = json.optInt("link_type")
        totalReward = json.optInt("total_reward")
        taskStepDesc = json.optString("award_des")
        taskType = json.optInt("task_type")
        taskId = json.optInt("task_id")

        // A missing price becomes NaN through optDouble, not 0.0.
        price = json.optDouble("price")

        // Each list is replaced rather than appended to, so repeated calls do not accumulate; a
        // missing array leaves it empty.
        taskList = mutableListOf()
        json.optJSONArray("task_award")?.apply {
            for (i in 0 until length()) {
                // Elements for which the parser returns null are skipped.
                TaskItemBean.PARSER.parseFromJson(optJSONObject(i))?.let {
                    taskList.add(it)
                }
            }
        }
        taskEventList = mutableListOf()
        json.optJSONArray("task_event")?.apply {
            for (i in 0 until length()) {
                TaskEventBean.PARSER.parseFromJson(optJSONObject(i))?.let {
                    taskEventList.add(it)
                }
            }
        }
    }

}
