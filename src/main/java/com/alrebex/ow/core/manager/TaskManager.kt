/*
 * Sends task-step and task-event reports to the server and turns each reply into a callback code,
 * 1 on success and 2 on any failure. reportTaskStep uses a StepReportListener that tracks success
 * and failure events, parses the reply into a ReportStepBean, pushes its play-time fields into
 * SessionManager and keeps it as lastReportStep. reportTaskEvent uses TaskEventListener, which
 * only checks the status field. onUserIdSet clears lastReportStep.
 */
package com.alrebex.ow.core.manager

import com.alrebex.http.HttpClient
import com.alrebex.ow.core.bean.ReportStepBean
import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.mvp.model.entity.TaskItemBean
import com.alrebex.ow.tools.RequestParams
import com.alrebex.ow.track.EventTracker
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import org.json.JSONObject

object TaskManager {

    /**
     * Set only by a successful step report that has a callback, and cleared by onUserIdSet;
     * readable from outside but private to set.
     */
    var lastReportStep: ReportStepBean? = null
        private set

    class StepReportListener(
        private val callback: ((Int, ReportStepBean?) -> Unit)?,
        private val userId: String,
        private val offerId: String,
        private val step: Int
    ) :
        RCustomResponseListener<String>() {
        override fun onRequestSucceed(what: Int, response: Response<String>?) {
            // A null response returns with neither a callback nor a tracking event.
            response ?: return
            try {
                val root = JSONObject(response.get())
                // A missing status defaults to 2 and counts as failure; the failure event's reason
                // text shows -1 for that missing status.
                val status = root.optInt("status", 2)
                if (status != 1) {
                    EventTracker.trackEventWithParams("ow_report_step_fail", null, null, mutableMapOf<String, Any?>().apply {
                        put("user_id", userId)
                        put("offer_id", offerId)
                        put("step", step)
                        put("reason", "status: ${root.optInt("status", -1)}, msg: ${root.optString("msg", "")}")
                    })
                    callback?.invoke(2, null)
                    return
                }
                // A status-1 reply lacking data returns with no event and no callback.
                val parsed = root.optJSONObject("data") ?: return
                EventTracker.trackEventWithParams("ow_report_step_success", null, null, mutableMapOf<String, Any?>().apply {
                    put("offer_id", offerId)
                    put("step", step)
                    put("user_id", userId)
                })
                val taskAwardObj = parsed.optJSONArray("task_award")
                val taskAward = mutableListOf<TaskItemBean>()
                taskAwardObj?.let {
                    for (i in 0 until it.length()) {
                        // Items for which the parser returns null are skipped, so taskAward holds
                        // only parsed entries.
                        taskAward.add(TaskItemBean.PARSER.parseFromJson(it.optJSONObject(i)) ?: continue)
                    }
                }
                // Without a callback the success event is still tracked, but SessionManager and
                // lastReportStep are left untouched.
                callback ?: return

                // task_play_time and total_play_time default to 1 when absent, the same default
                // SessionManager uses for its global time, so a missing value does not read as no
                // time left.
                val reportStepBean = ReportStepBean(
                    offerId,
                    parsed.optInt("finish_step"),
                    parsed.optLong("start_time"),
                    parsed.optInt("offer_status"),
                    UsageBean.taskListToJson(taskAward),
                    parsed.optInt("my_reward"),
                    parsed.optLong("task_play_time", 1),
                    parsed.optLong("day_end_time"),
                    parsed.optLong("total_play_time", 1)
                )
                // Shares the reported day end and global time with SessionManager, whose setters
                // also persist both to preferences.
                SessionManager.countdown = reportStepBean.countdown
                SessionManager.globalAvailableTime = reportStepBean.globalAvailableTime
                lastReportStep = reportStepBean
                callback.invoke(1, reportStepBean)
            } catch (e: Exception) {
                // Any exception during parsing, including a malformed body rejected by JSONObject,
                // is tracked with its text and reported as code 2.
                e.printStackTrace()
                EventTracker.trackEventWithParams("ow_report_step_fail", null, null, mutableMapOf<String, Any?>().apply {
                    put("offer_id", offerId)
                    put("step", step)
                    put("reason", e.toString())
                    put("user_id", userId)
                })
                callback?.invoke(2, null)
            }
        }

        override fun onRequestFailed(what: Int, response: Response<String>?) {
            EventTracker.trackEventWithParams("ow_report_step_fail", null, null, mutableMapOf<String, Any?>().apply {
                put("offer_id", offerId)
                put("step", step)
                put("reason", "request failed")
                put("user_id", userId)
            })
            callback?.invoke(2, null)
        }

        override fun onCodeError(what: Int, response: Response<String>?) {
            EventTracker.trackEventWithParams("ow_report_step_fail", null, null, mutableMapOf<String, Any?>().apply {
                put("offer_id", offerId)
                put("step", step)
                // The response may be null here, in which case the reason shows the code as null.
                put("reason", "code error, code: ${response?.responseCode()}")
                put("user_id", userId)
            })
            callback?.invoke(2, null)
        }
    }

    class TaskEventListener(private val callback: ((Int) -> Unit)?) :
        RCustomResponseListener<String>() {
        override fun onRequestSucceed(what: Int, response: Response<String>?) {
            response ?: return
            try {
                val root = JSONObject(response.get())
                val status = root.optInt("status", 2)
                // Any status other than 1, including a missing one, maps to 2.
                if (status != 1) {
                    callback?.invoke(2)
                } else {
                    callback?.invoke(1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.invoke(2)
            }
        }

        override fun onRequestFailed(what: Int, response: Response<String>?) {
            callback?.invoke(2)
        }

        override fun onCodeError(what: Int, response: Response<String>?) {
            callback?.invoke(2)
        }
    }

    /**
     * A new user starts with no reported step.
     */
    fun onUserIdSet() {
        lastReportStep = null
    }

    fun reportTaskStep(userId: String, offerId: String, step: Int, callback: ((Int, ReportStepBean?) -> Unit)?) {
        val url = AreaDomainManager.applyAreaDomain("https://owsdk.example/v2/report_task_step")
        val params = RequestParams.buildOfferStepParams(userId, offerId, step)
        HttpClient.request(url, params, StepReportListener(callback, userId, offerId, step))
    }

    /**
     * Unlike reportTaskStep, an event reply carries no parsed data and leaves shared state
     * untouched.
     */
    fun reportTaskEvent(unitId: String, userId: String, offerId: String, taskId: Int, callback: ((Int) -> Unit)?) {
        val url = AreaDomainManager.applyAreaDomain("https://owsdk.example/sdk/report_task_event")
        val params = RequestParams.buildTaskParams(unitId, userId, offerId, taskId)
        HttpClient.request(url, params, TaskEventListener(callback))
    }
}
