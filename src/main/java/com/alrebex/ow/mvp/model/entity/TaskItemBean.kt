/*
 * Holds one reward step of an offer, read from and written back to JSON under the same short keys.
 */
package com.alrebex.ow.mvp.model.entity

import org.json.JSONObject

data class TaskItemBean(
    var step: Int,
    var process: Int,
    var reward: Int,
    var type: Int,
    var hasCompleted: Boolean = false
) {
    constructor() : this(0, 0, 0, 0)

    companion object PARSER {
        // hasCompleted is true when step is at or below finishStep; with the default of -1, an
        // item with step 0 or above is not completed.
        fun parseFromJson(jsonObject: JSONObject, finishStep: Int = -1): TaskItemBean? {
            return try {
                val bean = TaskItemBean()
                bean.step = jsonObject.optInt("sid")
                bean.process = jsonObject.optInt("val")
                bean.reward = jsonObject.optInt("rw")
                bean.type = jsonObject.optInt("type")
                bean.hasCompleted = bean.step <= finishStep
                bean
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * hasCompleted is not written, so it is recomputed only when the object is parsed again with a
     * finishStep.
     */
    fun toJsonObject(): JSONObject {
        return JSONObject().apply {
            put("sid", this@TaskItemBean.step)
            put("val", this@TaskItemBean.process)
            put("rw", this@TaskItemBean.reward)
            put("type", this@TaskItemBean.type)
        }
    }
}
