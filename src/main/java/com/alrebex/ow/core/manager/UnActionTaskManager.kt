/*
 * At most once a minute, takes the stored effective un-action tasks, runs a package filter chain
 * over them, and reports each task to the server either at once or after its package is added.
 * Tasks of type 1 are reported as step 0 and then registered for usage observation; other types
 * are reported as task events. On success the task's click time is reset to 0, the task is saved,
 * its pending listener is dropped and the task is posted on the bus. pendingTasks maps package
 * names to listeners, and writes to it synchronize on the map.
 */
package com.alrebex.ow.core.manager

import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.bus.RXBus
import com.alrebex.ow.core.bean.ReportStepBean
import com.alrebex.ow.core.bean.UnActionTask
import com.alrebex.ow.core.cache.repository.UnActionTaskRepository
import com.alrebex.ow.core.manager.interceptor.PackageFilterChain
import com.alrebex.ow.core.manager.interceptor.UninstallPackageInterceptor
import com.alrebex.ow.core.manager.interceptor.UsageEventInterceptor
import com.alrebex.ow.core.pack.PackageObserverManager
import com.alrebex.ow.core.pack.listener.OnPackageAddedListener
import com.alrebex.ow.core.usage.UsageObserverManager
import com.alrebex.ow.rest.Interceptor

object UnActionTaskManager {

    private const val CHECK_INTERVAL_MS = 60_000L
    private var lastCheckTime = 0L

    /**
     * Ten minutes in milliseconds, added to the current time to form the deadline passed to
     * observePackage.
     */
    private const val TASK_TIMEOUT_MS = 10 * 60_000

    private val pendingTasks = mutableMapOf<String, PackageAddedListener?>()

    class PackageAddedListener(private val unActionTask: UnActionTask) : OnPackageAddedListener {
        override fun onPackageAdded(packageName: String) {
            // Dispatches only while an entry for the package is still pending; finishTask and
            // cancelTask remove it after a successful report.
            if (pendingTasks.containsKey(packageName)) {
                dispatchTask(unActionTask)
            }
        }

    }

    fun checkUnActionTasks() {
        val currentTime = System.currentTimeMillis()
        // Throttles to one run per minute; e.g. a call 30 000 ms after the last accepted one
        // returns at once, while the first call always runs because lastCheckTime starts at 0.
        if (currentTime - lastCheckTime < CHECK_INTERVAL_MS) return
        lastCheckTime = currentTime

        val unActionTasks = UnActionTaskRepository.getEffectiveUnActionTasks()
        if (unActionTasks.isEmpty()) return

        val availablePackages = mutableListOf<String>()
        val intercepts = buildInterceptors(unActionTasks)
        // The chain fills availablePackages, and tasks whose package ends up in that list are the
        // ones that wait for an install.
        PackageFilterChain(availablePackages, intercepts).proceed()
        unActionTasks.forEach {
            if (!availablePackages.contains(it.packageName)) {
                // 已安装, 立即派发
                dispatchTask(it)
            } else {
                // 未安装, 监听安装事件
                val packageAddedListener = PackageAddedListener(it)
                PackageObserverManager.observePackage(
                    it.packageName,
                    System.currentTimeMillis() + TASK_TIMEOUT_MS,
                    packageAddedListener
                )
                // A later task with the same package name replaces the earlier listener in the
                // map.
                synchronized(pendingTasks) {
                    pendingTasks[it.packageName] = packageAddedListener
                }
            }
        }
    }


    private fun buildInterceptors(unActionTasks: List<UnActionTask>): MutableList<Interceptor> {
        val chains = mutableListOf<Interceptor>()
        chains.add(UninstallPackageInterceptor(unActionTasks))
        chains.add(UsageEventInterceptor())
        return chains
    }

    private fun dispatchTask(unActionTask: UnActionTask) {

        if (unActionTask.taskType == 1) {
            // reportStep is non-null whenever the status is 1, since StepReportListener passes 1
            // only together with a bean.
            TaskManager.reportTaskStep(RXWallImpl.getInstance().getUserId(), unActionTask.campaignId, 0) { taskStatus, reportStep ->
                if (taskStatus == 1) {
                    finishTask(unActionTask, unActionTask.packageName, reportStep!!)
                }
            }
        } else {
            TaskManager.reportTaskEvent(unActionTask.unitId, RXWallImpl.getInstance().getUserId(), unActionTask.campaignId, unActionTask.taskId) { taskStatus ->
                if (taskStatus == 1) {
                    cancelTask(unActionTask, unActionTask.packageName)
                }
            }
        }

    }

    private fun finishTask(unActionTask: UnActionTask, packageName: String, reportStep: ReportStepBean) {
        unActionTask.clickTime = 0
        UnActionTaskRepository.saveUnActionTask(unActionTask)
        synchronized(pendingTasks) {
            pendingTasks.remove(packageName)
        }
        UsageObserverManager.addNewUsage(unActionTask.campaignId.toInt(), unActionTask.packageName, unActionTask.iconUrl,
            unActionTask.taskJsonToList(), reportStep.myReward, reportStep.taskAvailableTime, unActionTask.taskId)

        val observable = RXBus.getObservable("bc_ri")
        observable.post(unActionTask)
    }

    private fun cancelTask(unActionTask: UnActionTask, packageName: String) {

        unActionTask.clickTime = 0
        UnActionTaskRepository.saveUnActionTask(unActionTask)

        synchronized(pendingTasks) {
            pendingTasks.remove(packageName)
        }

        var observable = RXBus.getObservable("ma_rle")
        observable.post(true)
        observable = RXBus.getObservable("bc_ri")
        observable.post(unActionTask)
    }
}
