/*
 * Process-wide holder that binds the usage observer service once and forwards usage requests to
 * its binder. bindUsageService binds only when the SDK is initialized and a user id is set, and
 * otherwise retries after a delay. Once connected, the binder is kept in a weak reference and two
 * report listeners are attached. Every other call goes through that reference and does nothing, or
 * returns null, below Android 5.1, before the service connects, or once the binder is cleared.
 */
package com.alrebex.ow.core.usage

import android.content.Context
import android.content.Intent
import android.os.Build
import com.alrebex.AppLifecycleManager
import com.alrebex.RXSDK
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.bus.RXBus
import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.core.manager.NotificationHelper
import com.alrebex.ow.core.pack.listener.TaskReportListener
import com.alrebex.ow.core.usage.service.UsageObserverService
import com.alrebex.ow.mvp.model.entity.TaskItemBean
import com.alrebex.rcommonlib.tools.AsyncExecutor
import com.alrebex.rcommonlib.utils.RXLogUtil
import java.lang.ref.WeakReference
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/***
 * 使用观察者，用于绑定使用观察Service，保证Service唯一！！
 */
object UsageObserverManager {

    /**
     * The reference is set only in onServiceConnected, and calls skip silently once it is cleared.
     */
    private var serviceRef: WeakReference<UsageObserverService.UsageBinder>? = null

    /**
     * Counts retries. bindUsageService reads it before retryStart increments it.
     */
    private var startAttempts: Int = 0

    @Volatile
    private var started: Boolean = false

    private fun retryStart() {
        // The increment comes after the call, so the nested check still sees the old count.
        // Starting from zero, the first call is followed by six retries, 18 seconds in all, before
        // scheduling stops.
        bindUsageService()
        startAttempts++
    }

    /***
     * Bind usage observer service.
     */
    fun bindUsageService() {
        if (started) {
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            RXLogUtil.d("android version is lower than 5.1, can not start service!!")
            return
        }
        // A non-empty user id is required, and both conditions are checked again on every retry.
        if (RXSDK.isInitialized() && RXWallImpl.getInstance().getUserId().isNotEmpty()) {
            started = true
            val appContext = AppLifecycleManager.getInstance().context
            val intent = Intent(appContext, UsageObserverService::class.java)
            // BIND_AUTO_CREATE creates the service if needed, and the connection object receives
            // the binder later.
            appContext.bindService(intent, UsageServiceConnection(), Context.BIND_AUTO_CREATE)
        } else {
            if (startAttempts < 5) {
                RXLogUtil.d("rsdk has not been inited or user id has not been set, try start scan 3s later.")
                AsyncExecutor.runDelayed({
                    retryStart()
                }, 3000)
            }
        }
    }

    /***
     * Report step changes to the bus.
     */
    private fun addBusReporter() {
        bindTaskReportListener(BusReportListener())
    }

    // unified report to bus
    class BusReportListener : TaskReportListener {
        override fun onStepChanged(
            bean: UsageBean, offerStatus: Int, isNew: Boolean,
        ) {
            // Every step change is posted to the same bus key, whatever the status or isNew value.
            RXBus.getObservable("ma_rlt")
                .post(bean)
        }
    }

    /***
     * 监听Task进度变动，如果变动，显示通知
     */
    private fun addStepReporter() {
        bindTaskReportListener(StepReportListener())
    }

    class StepReportListener : TaskReportListener {
        override fun onStepChanged(bean: UsageBean, offerStatus: Int, isNew: Boolean) {
            // When no task matches the finished step, no notification is shown.
            val item = bean.getTaskBeanByStep(bean.finishedStep)
            item?.apply {
                val setting = RXWallImpl.getInstance().getOWSetting()
                val context = AppLifecycleManager.getInstance().context
                NotificationHelper.showTaskFinished(
                    context, offerStatus, this.reward.toString(),
                    setting?.vcName, bean.iconUrl, bean.finishedStep
                )
            }
        }
    }

    class UsageServiceConnection : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if (service != null) {
                // The cast expects the service's own binder type and throws for any other binder.
                val binder = service as UsageObserverService.UsageBinder
                // 绑定服务
                serviceRef = WeakReference(
                    binder
                )
                // 绑定报告上报
                addBusReporter()
                // 绑定Step变动弹出通知
                addStepReporter()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {

        }

    }

    /***
     * 添加新的使用观察。
     */
    fun addNewUsage(
        offerId: Int, packageName: String, icon: String,
        taskList: List<TaskItemBean>, myReward: Int,
        taskAvailableTime: Long, taskId: Int,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            RXLogUtil.d("android version is lower than 5.1!!")
            return
        }
        // With no connected binder, the new usage is dropped without a log.
        serviceRef?.get()?.addNewObservedUsage(
            UsageBean(
                packageName, icon, 0L,
                offerId, 0, UsageBean.taskListToJson(taskList),
                myReward, taskAvailableTime, taskId
            )
        )
    }

    /***
     * 获取Usage对象
     */
    fun getUsageBean(packageName: String): UsageBean? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            RXLogUtil.d("android version is lower than 5.1!!")
            return null
        }
        // Returns null both below Android 5.1 and when no service is connected, so callers cannot
        // tell the two cases apart.
        return serviceRef?.get()?.getPackageUsageBean(packageName)
    }

    /***
     * 检查缓存使用是否过期。
     * ***/
    fun checkUsageCache(list: List<UsageBean>) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            RXLogUtil.d("android version is lower than 5.1!!")
            return
        }

        serviceRef?.get()?.checkIfUsageCacheValid(list)
    }

    fun bindTaskReportListener(listener: TaskReportListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            RXLogUtil.d("android version is lower than 5.1!!")
            return
        }
        // Listeners bound before the service connects are dropped. The two built-in reporters are
        // attached in onServiceConnected, after the binder is stored.
        serviceRef?.get()?.bindTaskReportListener(listener)
    }

}
