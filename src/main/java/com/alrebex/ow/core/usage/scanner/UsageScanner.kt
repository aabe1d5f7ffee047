/*
 * Keeps one usage record per package name, seeded from the usage cache, and scans system usage
 * events once a minute on its own HandlerThread to add foreground time to each watched package. A
 * scan turns foreground and background transitions into elapsed time, credits apps still in the
 * foreground up to the scan's end, saves the changed records and hands them to the listener.
 * Callers can also add or replace records; those writes and the scan share one lock. Construction
 * starts the thread, so the handler exists before start posts the first scan.
 */
package com.alrebex.ow.core.usage.scanner

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import androidx.annotation.RequiresApi
import com.alrebex.AppLifecycleManager
import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.core.bean.UsageStatus
import com.alrebex.ow.core.cache.repository.UsageCacheRepository
import com.alrebex.ow.core.manager.SessionManager

@RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
internal class UsageScanner (private var listener: ((List<UsageBean>) -> Unit)? = null) {

    /**
     * Serialises the scan with addUsageBean and updateUsageBean on usageBeanMap and its records.
     */
    private val lock = Any()
    private val tag = UsageScanner::class.java.name
    /**
     * Serves both as the scan period and as the length of the queried event window, so each scan
     * looks back one period.
     */
    private val scanIntervalMillis = 60 * 1000L

    private val usageBeanMap = hashMapOf<String, UsageBean>()

    private var scanRunnable: Runnable? = null
    @Volatile
    private var started = false

    private val handlerThread: HandlerThread = HandlerThread(tag)
    private lateinit var handler: Handler /// 监听handler
    private val statsManagerLazy = lazy { fetchSystemStatsManager() } // 延迟创建statsManager

    // 初始读取缓存中的使用数据
    init {
        UsageCacheRepository.getAllUsageBeans().forEach { usageBean ->
            usageBeanMap[usageBean.packageName] = usageBean
        }
        // The thread must be running before its looper can back the handler, and scheduleScan
        // relies on handler being set.
        startHandlerThread()
    }


    private fun startHandlerThread() {
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    // 系统服务创建
    private fun fetchSystemStatsManager(): UsageStatsManager? {
        val context = AppLifecycleManager.getInstance().context
        return context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
    }

    private fun getStatsManager(): UsageStatsManager? {
        return statsManagerLazy.value
    }

    private fun scanUsageEvents() {
        if (SessionManager.UsageAccessChecker.isUsageAccessGranted()) {
            synchronized(lock) {
                getStatsManager()?.run {
                    val endTime = System.currentTimeMillis()
                    val beginTime = endTime - scanIntervalMillis // 设定一个时间段
                    val usageEvents = queryEvents(beginTime, endTime)
                    // One Event is reused, and getNextEvent fills it on each call.
                    val event: UsageEvents.Event = UsageEvents.Event()
                    val changedKeySet = hashSetOf<String>()
                    val changedList = mutableListOf<UsageBean>()
                    while (usageEvents.hasNextEvent()) {
                        usageEvents.getNextEvent(event)
                        // 发现在usageBeanMap出现，说明需要监测
                        if (usageBeanMap.keys.contains(event.packageName)) {
                            // Records under a task time lock are skipped, so their time and status
                            // stay frozen.
                            if (!usageBeanMap[event.packageName]!!.isTaskTimeLock()) {
                                // Moving to the foreground only marks the start time and does not
                                // flag the package as changed.
                                if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                                    usageBeanMap[event.packageName]!!.run {
                                        usageStatus = UsageStatus.FOREGROUND
                                        timeStamp = event.timeStamp
                                    }
                                }
                                if (event.eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                                    usageBeanMap[event.packageName]!!.run {
                                        // Only the span since the last recorded timestamp is
                                        // added, so time already counted by the foreground pass
                                        // below is not counted twice; a bean already in the
                                        // background adds nothing.
                                        if (usageStatus == UsageStatus.FOREGROUND) {
                                            usageTime += event.timeStamp - timeStamp
                                        }
                                        usageStatus = UsageStatus.BACKGROUND
                                        timeStamp = event.timeStamp
                                        changedKeySet.add(packageName)
                                    }
                                }
                            }
                        }
                    }
                    // 仍在前台的应用，把截至当前的时长计入
                    usageBeanMap.values.forEach { usageBean ->
                        if (!usageBean.isTaskTimeLock() && usageBean.usageStatus == UsageStatus.FOREGROUND) {
                            // For example, a record foregrounded at 940000 and still in the
                            // foreground at endTime 1000000 gains 60000 ms and moves its timeStamp
                            // to 1000000, so the next event or scan counts from there.
                            usageBean.usageTime += endTime - usageBean.timeStamp
                            usageBean.timeStamp = endTime
                            changedKeySet.add(usageBean.packageName)
                        }
                    }
                    // A set lists a package touched by both passes just once.
                    changedKeySet.forEach {
                        changedList.add(usageBeanMap[it]!!)
                    }
                    // The listener runs on the handler thread while the lock is still held.
                    saveUsageBeans(changedList) // 保存变更的数据到缓存
                    listener?.invoke(changedList)
                }
            }
        }
    }

    fun start () {
        // This prevents a second start from posting a second scan chain.
        if (started) {
            return
        }
        started = true
        scheduleScan()
    }

    fun stop() {
        scanRunnable?.let { handler.removeCallbacks(it) }
        handlerThread.quit()
    }

    // 每个周期扫描一次并安排下一次扫描
    private fun scheduleScan() {
        // The first scan runs one interval after start, and each run posts the next, forming a
        // one-minute chain.
        handler.postDelayed(object : Runnable {
            override fun run() {
                scanRunnable = this
                scanUsageEvents()
                scheduleScan()
            }
        }, scanIntervalMillis)
    }

    /**
     * Unlike updateUsageBean, this replaces any existing record, resetting its accumulated time to
     * the given bean's. It then caches the record and calls the callback on the caller's thread
     * inside the lock.
     */
    fun addUsageBean(usageBean: UsageBean, addSuccessCallback: (UsageBean) -> Unit) {
        synchronized(lock) {
            usageBeanMap[usageBean.packageName] = usageBean
            UsageCacheRepository.saveUsageBean(usageBean)
            addSuccessCallback(usageBean)
        }
    }

    private fun saveUsageBeans(changedUsageBeanList: List<UsageBean>) {
        changedUsageBeanList.forEach { usageBean ->
            UsageCacheRepository.saveUsageBean(usageBean)
        }
    }

    fun getUsageBean(packageName: String): UsageBean? {
        return usageBeanMap[packageName]?.let {
            it
        }
    }

    // 这种更新的话，不使用eventList同步过去
    fun updateUsageBean(bean: UsageBean) {
        synchronized(lock) {
            if (usageBeanMap.keys.contains(bean.packageName)) {
                usageBeanMap[bean.packageName]?.let {
                    // For example, a stored finishedStep of 2 and an incoming finishedStep of 2,
                    // with equal available time, keep the stored record and its usageTime.
                    if (it.finishedStep < bean.finishedStep || it.taskAvailableTime != bean.taskAvailableTime) {
                        usageBeanMap[bean.packageName] = bean
                        UsageCacheRepository.saveUsageBean(bean)
                    }
                }
            } else {
                // An unknown package is added as given, which starts watching it.
                usageBeanMap[bean.packageName] = bean
                UsageCacheRepository.saveUsageBean(bean)
            }
        }
    }

    fun updateUsageBeans(usageList: List<UsageBean>) {
        usageList?.forEach {
            updateUsageBean(it)
        }
    }

}
