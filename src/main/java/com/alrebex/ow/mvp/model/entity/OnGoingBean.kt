/*
 * Holds one in-progress offer from the server and answers status questions about it. parseFromJson
 * fills it from JSON, adding step reward items to taskList and events to taskEventList, and marks
 * each item completed against finishStep. Type 1 tasks are judged by finishStep, totalStep and
 * item steps; other types are judged by event statuses and taskEventStatus.
 */
package com.alrebex.ow.mvp.model.entity

import com.alrebex.ow.core.manager.SessionManager
import org.json.JSONObject

data class OnGoingBean(
    var offerId: Int,
    var packageName: String,
    var taskName: String,
    var taskIcon: String,
    var taskIntro: String,
    var taskImg: String,
    var totalReward: Int,
    var gainedReward: Int,
    var nextReward: Int,
    var finishStep: Int,
    var finishTime: Int,
    var awardDes: String,
    var taskType: Int,
    var taskId: Int,
    var linkType: Int,
    var totalStep: Int,
    var offerStatus: Int,
    var taskAvailableTime: Long,
    var taskList: MutableList<TaskItemBean>,
    var taskEventList: MutableList<TaskEventBean>,
    var taskEventStatus: Int
) {
    var active: Boolean = true
        private set
    var updateTime = SessionManager.UsageAccessChecker.lastAccessTime()

    /**
     * This is the step number expected next: with finishStep 2, findCurrentTask looks for the item
     * whose step is 3.
     */
    private val taskStep: Int
        get() = finishStep + 1

    /**
     * Parsing starts from these values, but optInt yields 0 for missing keys, so only
     * taskAvailableTime and taskEventStatus keep their defaults through parseFromJson.
     */
    constructor() : this(
        0, "", "", "", "", "", 0, 0, 0, 0, 0, "", 1, 0, 2, 36, 3, 1L,
        mutableListOf(), mutableListOf(), 2
    )

    /**
     * Returns the first event in list order whose status is not 1, or null when the list is empty
     * or every event is done.
     */
    fun findPendingEvent(): TaskEventBean? {
        if (this.taskEventList.isEmpty()) return null
        for (event in this.taskEventList) {
            if (!event.isCompleted) {
                return event
            }
        }
        return null
    }

    /**
     * For type 1, finishing 36 of 36 steps gives true; any other type relies only on
     * taskEventStatus being 1.
     */
    fun isCompleted(): Boolean {
        return if (taskType == 1) {
            finishStep >= totalStep
        } else {
            taskEventStatus == 1
        }
    }

    /**
     * Scans taskList for the item whose step equals finishStep + 1, and returns null when none
     * matches, for example once the last step is finished.
     */
    fun findCurrentTask(): TaskItemBean? {
        if (taskList.isEmpty()) {
            return null
        }
        for (item in taskList) {
            if (taskStep == item.step) {
                return item
            }
        }
        return null
    }

    /**
     * Type 1 counts as claimable once finishStep is nonzero; other types need at least one event
     * with status 1, and an empty event list gives false.
     */
    fun isClaimable(): Boolean {
        return if (taskType == 1) finishStep != 0
        else {
            when {
                taskEventList.isNotEmpty() -> {
                    var flag = false
                    for (item in taskEventList) {
                        if (item.isCompleted) {
                            flag = true
                            break
                        }
                    }
                    flag
                }

                else -> {
                    false
                }
            }
        }
    }

    /**
     * A missing task_play_time parses as 1, so such a task reads as not yet available.
     */
    fun isAvailableNow(): Boolean {
        return taskAvailableTime <= 0
    }

    fun invertActive(): Boolean {
        active = !active
        return active
    }

    /**
     * Collects, in list order, up to num items whose step is at least finishStep, so the last
     * finished step is included: with finishStep 2 and steps 1 to 6, it returns steps 2, 3 and 4.
     */
    fun getTaskItems(num: Int = 3): List<TaskItemBean> {
        val result = mutableListOf<TaskItemBean>()
        var count = 0
        for (item in taskList) {
            if (item.step >= finishStep && count < num) {
                count++
                result.add(item)
            }
        }
        return result
    }

    companion object PARSER {
        /**
         * Returns null for a null object or when any exception is thrown while parsing.
         */
        fun parseFromJson(jsonObject: JSONObject?): OnGoingBean? {
            if (jsonObject == null) {
                return null
            }

            return try {
                val bean = OnGoingBean()
                bean.offerId = jsonObject.optInt("offer_id")
                bean.packageName = jsonObject.optString("package_name")
                bean.taskName = jsonObject.optString("task_name")
                bean.taskIcon = jsonObject.optString("task_icon")
                bean.taskIntro = jsonObject.optString("task_introduction")
                bean.taskImg = jsonObject.optString("task_image_material")

                bean.totalReward = jsonObject.optInt("total_reward")
                bean.gainedReward = jsonObject.optInt("my_reward")
                bean.nextReward = jsonObject.optInt("next_step_reward")
                bean.finishStep = jsonObject.optInt("finish_step")
                bean.finishTime = jsonObject.optInt("f_time")
                bean.awardDes = jsonObject.optString("award_des")
                bean.taskType = jsonObject.optInt("task_type")
                bean.taskId = jsonObject.optInt("task_id")
                bean.offerStatus = jsonObject.optInt("offer_status")
                bean.linkType = jsonObject.optInt("link_type")
                bean.totalStep = jsonObject.optInt("task_total_step")
                bean.taskAvailableTime = jsonObject.optLong("task_play_time", 1L)

                val taskArray = jsonObject.optJSONArray("task_award")
                if (taskArray != null) {
                    for (i in 0 until taskArray.length()) {
                        // finishStep is already set above, so each item is marked completed when
                        // its step is at or below it.
                        val taskItem = TaskItemBean.parseFromJson(
                            taskArray.optJSONObject(i),
                            bean.finishStep
                        )
                        if (taskItem != null) {
                            bean.taskList.add(taskItem)
                        }
                    }
                }

                val eventArray = jsonObject.optJSONArray("task_event")
                if (eventArray != null) {
                    for (i in 0 until eventArray.length()) {
                        val eventItem = TaskEventBean.parseFromJson(eventArray.optJSONObject(i))
                        if (eventItem != null) {
                            bean.taskEventList.add(eventItem)
                        }
                    }
                }
                bean.taskEventStatus = jsonObject.optInt("task_event_status", 2)

                bean
            } catch (e: Exception) {
                null
            }
        }
    }
}
