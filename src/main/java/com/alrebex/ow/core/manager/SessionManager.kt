/*
 * Keeps two play-time values, the day's end as a countdown and a global available play time,
 * cached in memory and persisted in shared preferences. fetchTimeLimit requests them for a user
 * and TimeLimitListener parses the reply, writing both properties before passing a TimeLimitBean
 * with per-offer play times to the callback; the callback gets 1 on success and 2 on failure.
 * hasAvailableTime and UsageAccessChecker derive their answers from the same cached values, which
 * TaskManager also writes after step reports.
 */
package com.alrebex.ow.core.manager

import com.alrebex.AppLifecycleManager
import com.alrebex.http.HttpClient
import com.alrebex.ow.core.bean.TaskAvailableTimeBean
import com.alrebex.ow.core.bean.TimeLimitBean
import com.alrebex.ow.tools.RequestParams
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.utils.SharedPrefUtil
import org.json.JSONObject

object SessionManager {

    private const val GLOBAL_TIME_KEY = "ow_global_available_time"
    private const val COUNTDOWN_KEY = "ow_countdown"

    var countdown: Long = 0
        get() {
            // A non-positive cached value is treated as not loaded and is reread from preferences,
            // so a stored 0 is reread on every access.
            if (field <= 0) field = SharedPrefUtil.getLong(AppLifecycleManager.getInstance().context, "ow_pref", COUNTDOWN_KEY, 0L)
            return field
        }
        set(value) {
            SharedPrefUtil.put(AppLifecycleManager.getInstance().context, "ow_pref", COUNTDOWN_KEY, value)
            field = value
        }

    var globalAvailableTime: Long = 1
        get() {
            // 1 is both the initial value and the preference default, so a cached value of 1 or
            // less keeps rereading; a server value of exactly 1 therefore costs a preference read
            // on each access.
            if (field <= 0 || field == 1L) field = SharedPrefUtil.getLong(AppLifecycleManager.getInstance().context, "ow_pref",
                GLOBAL_TIME_KEY, 1L)
            return field
        }
        set(value) {
            SharedPrefUtil.put(AppLifecycleManager.getInstance().context, "ow_pref", GLOBAL_TIME_KEY, value)
            field = value
        }

    class TimeLimitListener(private val callback: ((Int, TimeLimitBean?) -> Unit)?) :
        RCustomResponseListener<String>() {
        override fun onRequestSucceed(what: Int, response: Response<String>?) {
            response ?: return
            try {
                val root = JSONObject(response.get())
                val status = root.optInt("status", 2)
                if (status != 1) {
                    callback?.invoke(2, null)
                    return
                }
                // A status-1 reply without a data object returns without invoking the callback, so
                // the caller gets neither 1 nor 2.
                val data = root.optJSONObject("data") ?: return
                val countdown = data.optLong("day_end_time")
                val global = data.optLong("total_play_time", 1)
                val line = data.optJSONArray("list")
                this@SessionManager.countdown = countdown
                globalAvailableTime = global
                callback?.invoke(1, TimeLimitBean(global, countdown, mutableListOf<TaskAvailableTimeBean>().apply {
                    line?.let {
                        for (i in 0 until it.length()) {
                            // Entries that are not JSON objects are skipped, and a missing
                            // task_play_time defaults to 1.
                            val item = it.optJSONObject(i) ?: continue
                            add(TaskAvailableTimeBean(item.optInt("offer_id"), item.optLong("task_play_time", 1)))
                        }
                    }
                }))
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.invoke(2, null)
            }
        }

        override fun onRequestFailed(what: Int, response: Response<String>?) {
            callback?.invoke(2, null)
        }

        override fun onCodeError(what: Int, response: Response<String>?) {
            callback?.invoke(2, null)
        }
    }

    fun hasAvailableTime(): Boolean {
        // Zero or negative global time means no play time is left; the default of 1 counts as
        // available.
        return globalAvailableTime > 0
    }


    /**
     * The limited time (no play time left) is over once play time is available again.
     */
    fun isLimitTimeOver(): Boolean = hasAvailableTime()

    /**
     * Usage access, and the seconds left until the day's play time ends (countdown holds the
     * day's end in epoch seconds).
     */
    object UsageAccessChecker {

        fun isUsageAccessGranted(): Boolean =
            com.alrebex.ow.utils.UsageAccessChecker.hasUsageAccess(AppLifecycleManager.getInstance().context)

        // Seconds from now until the day's end, floored at 0; e.g. countdown 1000 at a current
        // time of 940 s gives 60, and at 1060 s gives 0.
        fun timeoutSeconds(): Long = (countdown - System.currentTimeMillis() / 1000).coerceAtLeast(0)

        fun lastAccessTime(): Long = timeoutSeconds()
    }

    fun fetchTimeLimit(userId: String, callback: ((Int, TimeLimitBean?) -> Unit)?) {
        val url = AreaDomainManager.applyAreaDomain("https://owsdk.example/v2/my_play_time")
        val params = RequestParams.buildUserParams(userId)
        HttpClient.request(url, params, TimeLimitListener(callback))
    }
}
