/*
 * Adds a load timeout and a bounded retry on top of the tracking request. Each unit owns a queue
 * named by its unitId for the 5 s timeout check, and shares an engine queue keyed "r_" plus unitId
 * through a companion map for reloads and retries. load sets state 3, issues a fresh token and
 * sends the request; an error sets state 2 and posts a delayed reload on the engine queue, and
 * resetState sets state 1 and clears the retry count.
 */
package com.alrebex.ow.core.base

import android.os.Bundle
import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferOWBase
import com.alrebex.rcommonlib.tools.rqueue.RQueue
import com.alrebex.rcommonlib.tools.rqueue.RTask
import java.util.concurrent.ConcurrentHashMap

abstract class BaseOfferUnit<T: OfferOWBase>(curOffer: T, callback: ((T) -> Unit)? = null) :
    AbstractOWUnit(curOffer.unitId) {

    /**
     * 此处存放的是引擎队列
     */
    companion object {

        /**
         * Shared by all instances, so units with the same unitId use one engine queue.
         */
        private val queueMap: MutableMap<String, RQueue> = ConcurrentHashMap()
        val tempMap
            get() = queueMap
    }

    protected var offer: T = curOffer
    protected var callback: ((T) -> Unit)? = callback

    private val engineKey: String = curOffer.unitId

    /**
     * 获取当前广告队列
     */
    private var queue: RQueue = RQueue.queue(engineKey)

    /**
     * 获取当前广告引擎队列
     */
    private fun getEngineQueue(): RQueue {
        // The engine queue is created on first use and cached under this key.
        val realEngineKey = "r_$engineKey"
        if (!queueMap.containsKey(realEngineKey)) {
            val queue = RQueue.queue(realEngineKey)
            queueMap[realEngineKey] = queue
        }

        return queueMap[realEngineKey]!!
    }

    /**
     * 此处变量有可能为空
     */
    protected var token = ""

    /**
     * Get offer wall type.
     */
    private val typeName: String by lazy {
        // Evaluated once from getAdType; types other than 14, 15 and 16 give unknown.
        when (getAdType()) {
            14 -> {
                "ow_native_icon"
            }

            15 -> {
                "ow_flowicon"
            }

            16 -> {
                "ow_native"
            }

            else -> {
                "unknown"
            }
        }
    }

    /**
     * 正常情况在5s之内可以请求成功，如果超过5s则原地重试3次
     * 重试策略为 1s 2s 3s
     * 引擎队列会自动处理
     */
    private fun scheduleLoad() {
        // After 5000 ms an error is raised unless resetState (state 1) or onLoadError (state 2)
        // has run since load set state 3.
        queue.newTask().postDelayed(5000) { _, _ ->
            if (getLoadState() != 1 && getLoadState() != 2) {
                onLoadError(RXError.AD_LOAD_TIMEOUT)
            }
        }
    }

    fun scheduleReload() {
        // 暂停任务链
        pauseQueue()
        // The engine queue is paused first, then load is posted on that same queue.
        getEngineQueue().newTask()
            .post(RTask { _, _ -> load() })
    }

    /**
     * 重试的次数
     */
    private var retryCount = 0

    protected fun resetState() {
        queue.pause()
        setLoadState(1)
        retryCount = 0
    }

    private fun onRetryTimeout(owner: RQueue, bundle: Bundle?) {
        load()
    }

    protected fun onLoadError(error: RXError) {
        queue.pause()
        setLoadState(2)
        // The delay grows with the count: 0 gives 1000 ms, 1 gives 2000 ms, 2 gives 3000 ms, and
        // at 3 nothing is posted. Only resetState clears the count, so retries and timeouts
        // together share these three.
        if (retryCount < 3) {
            getEngineQueue().newTask()
                .postDelayed((++retryCount) * 1000L) { owner, bundle ->
                    onRetryTimeout(owner, bundle)
                }
        }
    }

    fun pauseQueue() {
        getEngineQueue().pause()
    }

    /**
     * Does not call super.load, so the setting fetch and render event are skipped and the tracking
     * request goes out directly.
     */
    override fun load() {
        // 默认暂停任务链
        queue.pause()
        // 5s 超时检测
        scheduleLoad()
        // Each attempt, retries included, gets a new token.
        token = createRequestId()
        setLoadState(3)
        reportTracking()
    }

    /**
     * Release this ad queue.
     */
    open fun releaseQueue() {
        // Removes the shared entry, so other units with the same unitId lose this engine queue
        // too.
        val realEngineKey = "r_$engineKey"
        if (queueMap.containsKey(realEngineKey)) {
            queueMap[realEngineKey]!!.release()
            queueMap.remove(realEngineKey)
        }
    }

    override fun onRequestError(what: String, error: RXError) {
        // Every request error, NOT_BID included, goes into the retry path.
        onLoadError(error)
    }

    override fun onOfferReady() {}
}
