/*
 * Tracks an ow_back_to_the_app event on each foreground, telling whether TaskManager's last
 * reported step has changed since the step seen on an earlier foreground.
 * registerLifecycleListener adds the listener, and reportStep keeps a copy of the step seen last,
 * which is compared against on the next foreground.
 */
package com.alrebex.ow.core.manager

import com.alrebex.AppLifecycleManager
import com.alrebex.RAppLifecycleListener
import com.alrebex.ow.core.bean.ReportStepBean
import com.alrebex.track.Tracker

object ReportStepManager {

    private var reportStep: ReportStepBean? = null

    fun registerLifecycleListener() {
        AppLifecycleManager.getInstance()
            .addLifecycleListener(ReportStepLifecycleListener())
    }

    private class ReportStepLifecycleListener : RAppLifecycleListener {

        // Compares the latest reported step with the one seen last time and tracks the result.
        override fun onForeground() {
            // Exceptions, including any from tracking, are caught here so they do not leave this
            // callback.
            try {
                val step = TaskManager.lastReportStep
                var hasFinishStep = false
                // With no last step, an empty offer id and step 0 are tracked with
                // has_task_finished 0.
                if (step != null) {
                    var isChange = false
                    // A step counts as changed when none was seen before or its offerId or
                    // finishStep differs; e.g. the same offer moving from step 1 to 2 reports step
                    // 2, and a repeat of step 2 later reports 0.
                    if (reportStep != null) {
                        if (reportStep!!.offerId != step.offerId) {
                            reportStep = step.copy()
                            isChange = true
                        } else if (reportStep!!.finishStep != step.finishStep) {
                            reportStep = step.copy()
                            isChange = true
                        }
                    }
                    if (reportStep == null) {
                        reportStep = step.copy()
                        isChange = true
                    }
                    hasFinishStep = isChange
                }
                trackBackToTheApp(
                    !hasFinishStep,
                    if (hasFinishStep) (reportStep?.offerId
                        ?: "") else "",
                    if (hasFinishStep && reportStep != null) reportStep!!.finishStep else 0
                )
            } catch (e: Exception) {
            }
        }

        override fun onBackground() {

        }

        private fun trackBackToTheApp(
            isEmptyTask: Boolean,
            offerId: String,
            finishStep: Int
        ) {
            val params = LinkedHashMap<String, Any>()
            // This is 0 when isEmptyTask is true, meaning no changed step was found on this
            // foreground.
            params["has_task_finished"] = if (isEmptyTask) 0 else 1
            params["offer_id"] = offerId
            params["step"] = finishStep
            Tracker.getInstance().track("ow_back_to_the_app", params)
        }
    }

}
