/*
 * Drives automatic reloading of one ad unit on top of BiddingAdUnit. loadAd starts a request and
 * arms a 5 s timeout on the per-instance queue. Results come back through onLoadSuccess, or
 * through onLoadFailed via the timeout or onRequestError. Retries and post-click or post-show
 * refreshes run on a second queue, held in a companion map that is shared by every engine with the
 * same unit id. destroy releases both queues and marks the engine, so late errors are dropped
 * until the next loadAd.
 */
package com.alrebex.engine

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferBase
import com.alrebex.cache.database.repository.OfferResourceRepository
import com.alrebex.cache.database.repository.RequestTimesRepository
import com.alrebex.constants.AdTypeConstants
import com.alrebex.core.BiddingAdUnit
import com.alrebex.rcommonlib.tools.rqueue.RQueue
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.tools.eventagent.EventAgent
import java.util.concurrent.ConcurrentHashMap

/**
 * 广告刷新使用的引擎
 */
abstract class AdEngine<T : OfferBase>(curOffer: T) : BiddingAdUnit(curOffer.unitId, 0.0) {

    /**
     * The map lives for the whole process, so two engines with the same unit id share one reload
     * queue, and stopEngineQueue or destroy on either affects both.
     */
    companion object {

        /**
         * 记录引擎
         * key：engine queue id
         * value：RQueue
         */
        private val engineQueues: MutableMap<String, RQueue> = ConcurrentHashMap()

        fun getEngineQueues(): MutableMap<String, RQueue> {
            return engineQueues
        }
    }

    /**
     * Replaced with a fresh id on every loadAd and attached to all events of that load.
     */
    protected var requestId: String = ""

    private val unitId: String = curOffer.unitId

    var showCallback: ((T) -> Unit)? = null

    /**
     * Short tag used inside event ids; for example, reward video gives "rx_rv_auto_load". Because
     * it is lazy, getAdType is only called on first use.
     */
    private val adTypeName by lazy {
        when (getAdType()) {
            AdTypeConstants.AD_TYPE_INTERSTITIAL -> "inter"
            AdTypeConstants.AD_TYPE_REWARD_VIDEO -> "rv"
            AdTypeConstants.AD_TYPE_SPLASH -> "splash"
            AdTypeConstants.AD_TYPE_BANNER -> "banner"
            AdTypeConstants.AD_TYPE_NATIVE -> "native"
            AdTypeConstants.AD_TYPE_NATIVE_ICON -> "native_icon"
            AdTypeConstants.AD_TYPE_FLOW_ICON -> "flow_icon"
            else -> "unknown"
        }
    }

    // 刷新队列
    private val queue = RQueue.queue(unitId)

    // 当前offer
    protected var offer: T = curOffer

    // 重试次数
    private var retryCount = 0

    // 是否取消自动显示
    private var autoShowSuppressed = false

    // 是否已释放，直到下次加载
    private var destroyed = false

    // 是否取消自动显示
    val isShowSuppressed: Boolean
        get() = autoShowSuppressed

    // 自动刷新功能是否是关闭的
    private val isAutoRefreshDisabled: Boolean
        get() = getSetting().arEnable < 4

    /**
     * Key into the shared engineQueues map; the "r_" prefix sets it apart from the bare unit id
     * used for the instance queue.
     */
    private fun buildEngineKey(): String = "r_$unitId"

    /**
     * Creates the shared queue on first use; after destroy removes the entry, the next call
     * creates a new one.
     */
    private fun getEngineQueue(): RQueue {
        val engineKey = buildEngineKey()
        if (!engineQueues.contains(engineKey)) {
            engineQueues[engineKey] = RQueue.queue(engineKey)
        }
        return engineQueues[engineKey]!!
    }

    /**
     * 停止当前请求和刷新任务
     */
    fun stopEngineQueue() {
        // Cancels pending retries and scheduled refreshes for this unit; the load-timeout task on
        // the instance queue keeps running.
        getEngineQueue().cancelAll()
    }

    /**
     * 拉广告
     */
    override fun loadAd() {
        // Clears the destroyed flag so errors from this new load are handled again.
        destroyed = false
        super.loadAd()
        // Drops any timeout still pending from an earlier load before arming a new one, so an old
        // timer cannot fail this request.
        queue.cancelAll()
        scheduleLoadTimeout()
        requestId = generateRequestId()
        // State 3 is neither 1 (success) nor 2 (failed), so the timeout treats the load as still
        // in flight.
        super.setLoadState(3)
        requestFromServer()
        RXLogUtil.d("$adTypeName refresh engine load")
        // 上报：开始自动拉广告
        val eventId = String.format("rx_%s_auto_load", adTypeName)
        val paramsMap = mutableMapOf<String, Any>()
        // The current retry count, which only onLoadSuccess resets.
        paramsMap["retry_times"] = retryCount
        EventAgent.report(
            eventId, unitId,
            offer.templateId, offer.offerId, requestId, RequestTimesRepository.getRequestTimes(unitId),
            paramsMap,
        )
    }

    /**
     * 点击广告时的回调逻辑
     */
    fun onClickStart() {
        // An arEnable below 4 turns auto refresh off, so clicks do not trigger a reload.
        if (isAutoRefreshDisabled) {
            RXLogUtil.d("click start disable")
            return
        }

        stopEngineQueue()

        // Reloads one second after the click, replacing any refresh that was already scheduled.
        getEngineQueue().newTask().postDelayed(1000L) { _, _ ->
            loadAd()
        }
    }

    /**
     * 显示时的回调逻辑
     */
    fun onShowStart() {
        if (isAutoRefreshDisabled) {
            RXLogUtil.d("show start disable")
            return
        }

        stopEngineQueue()

        // Schedules the next refresh arEnable seconds after the show; for example, arEnable 30
        // gives a 30000 ms delay.
        getEngineQueue().newTask().postDelayed(getSetting().arEnable * 1000L) { _, _ ->
            loadAd()
        }
    }

    /**
     * 触发自动显示
     */
    fun notifyAutoShow(offer: OfferBase) {
        if (isAutoRefreshDisabled) {
            RXLogUtil.d("notify auto show disable")
            return
        }

        RXLogUtil.d("on auto show")
        autoShowSuppressed = false

        onShowStart()
        // The parameter is used for the resource update, while the event below uses the engine's
        // own offer field.
        OfferResourceRepository.updateResource(offer)

        val eventId = String.format("rx_%s_auto_show", adTypeName)
        EventAgent.report(
            eventId, unitId,
            this.offer.templateId, this.offer.offerId, requestId, RequestTimesRepository.getRequestTimes(unitId)
        )
    }

    /**
     * 启动加载超时倒计时
     */
    private fun scheduleLoadTimeout() {
        // Fires after 5 s and reports AD_LOAD_TIMEOUT only if neither state 1 nor state 2 was
        // recorded; both result handlers also cancel this task.
        queue.newTask().postDelayed(5000L) { _, _ ->
            // 广告如果已加载成功或已加载失败，不进入失败逻辑
            if ((getLoadState() != 1) && getLoadState() != 2) {
                onLoadFailed(RXError.AD_LOAD_TIMEOUT)
            }
        }
    }

    /**
     * 广告加载成功
     */
    protected fun onLoadSuccess() {
        queue.cancelAll()
        setLoadState(1)
        retryCount = 0
        // Set after each success; notifyAutoShow clears it again.
        autoShowSuppressed = true

        // 上报：自动加载成功
        val eventId = String.format("rx_%s_auto_load_success", adTypeName)
        EventAgent.report(
            eventId, unitId,
            offer.templateId, offer.offerId, requestId, RequestTimesRepository.getRequestTimes(unitId)
        )
    }

    /**
     * 释放资源
     */
    open fun destroy() {
        // Releases the instance queue and removes the shared reload queue for this unit id, which
        // affects every engine keyed the same way.
        destroyed = true
        queue.release()
        val engineKey = buildEngineKey()
        if (engineQueues.contains(engineKey)) {
            engineQueues[engineKey]!!.release()
            engineQueues.remove(engineKey)
        }
    }

    /**
     * 广告加载失败
     */
    protected fun onLoadFailed(error: RXError) {
        queue.cancelAll()
        setLoadState(2)

        RXLogUtil.d("on refresh engine request fail $error")
        RXLogUtil.d("retry times is $retryCount")
        // Retry delays grow as 1 s, 2 s and 3 s for retryCount 0, 1 and 2. Because only success
        // resets the count, once three retries are spent, later failures never retry until a load
        // succeeds.
        if (retryCount < 3) {
            RXLogUtil.d("delay ${retryCount + 1}s to reload")
            getEngineQueue().newTask().postDelayed((retryCount + 1) * 1000L) { _, _ ->
                RXLogUtil.d("now to reload")
                loadAd()
            }
            // Incremented after scheduling, so the delay above uses the old value.
            retryCount++
        } else {
            RXLogUtil.d("greater than max retry times, cancel")
        }

        // 上报：自动加载失败
        val eventId = String.format("rx_%s_auto_load_fail", adTypeName)
        EventAgent.report(
            eventId, unitId,
            offer.templateId, offer.offerId, requestId,
            RequestTimesRepository.getRequestTimes(unitId),
            error.msg
        )
    }

    /**
     * BiddingAdUnit 回调的错误
     */
    override fun onRequestError(what: String, error: RXError) {
        // A load answered after destroy is dropped, so it neither retries nor reports.
        if (!destroyed) onLoadFailed(error)
    }

    /**
     * Lets callers override the flag that onLoadSuccess sets and notifyAutoShow clears.
     */
    fun setAutoShowSuppressed(newValue: Boolean) {
        autoShowSuppressed = newValue
    }
}
