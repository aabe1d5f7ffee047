/*
 * Holds the reporting progress of one offer: finished step, start time, status, task list as a
 * string, reward and availability timings.
 */
package com.alrebex.ow.core.bean

data class ReportStepBean(
    var offerId: String = "",

    var finishStep: Int = 0,

    var startTime: Long = 0,

    var offerStatus: Int = 1,

    var taskListString: String = "",

    var myReward: Int = 0,

    var taskAvailableTime: Long = 1,

    var countdown: Long = 0,

    var globalAvailableTime: Long = 1
) {
    /**
     * Builds a new instance from the current values of all nine fields.
     */
    fun copy(): ReportStepBean {
        return ReportStepBean(
            offerId,
            finishStep,
            startTime,
            offerStatus,
            taskListString,
            myReward,
            taskAvailableTime,
            countdown,
            globalAvailableTime
        )
    }
}
