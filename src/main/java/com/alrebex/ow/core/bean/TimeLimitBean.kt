/*
 * Groups a global available time and a countdown with per-task available times.
 */
package com.alrebex.ow.core.bean

data class TimeLimitBean(
    var globalAvailableTime: Long,
    var countdown: Long,
    var tasksAvailableTime: MutableList<TaskAvailableTimeBean>
)
