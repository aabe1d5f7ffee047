package com.alrebex.ow.core.bean

/**
 * The play time left for one offer's task.
 */
data class TaskAvailableTimeBean(var offerId: Int, var taskAvailableTime: Long)
