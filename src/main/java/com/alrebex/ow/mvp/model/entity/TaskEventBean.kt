/*
 * Holds one event of an offer, parsed from JSON, where a status of 1 means the event is completed.
 */
package com.alrebex.ow.mvp.model.entity

import org.json.JSONObject

data class TaskEventBean(
    var index: Int,
    var describe: String,
    var reward: Int,
    var status: Int
) {
    /**
     * Parsing replaces these defaults, and a missing status key yields 0, which reads as not
     * completed.
     */
    constructor() : this(-1, "", 0, 2)

    val isCompleted: Boolean
        get() = status == 1

    companion object PARSER {
        fun parseFromJson(jsonObject: JSONObject): TaskEventBean? {
            return try {
                val bean = TaskEventBean()
                bean.index = jsonObject.optInt("index")
                bean.describe = jsonObject.optString("describe")
                bean.reward = jsonObject.optInt("rw")
                bean.status = jsonObject.optInt("status")
                bean
            } catch (e: Exception) {
                null
            }
        }
    }
}
