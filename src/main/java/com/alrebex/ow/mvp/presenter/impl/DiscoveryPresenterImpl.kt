/*
 * Drives the discovery list: it pages offer items from DiscoveryModelImpl, buffers them in a
 * shared cache and hands them to a weakly held view ten at a time, and reports impressions and
 * clicks through EventTracker and TrackManager. reload resets the paging offset and cache, then
 * loadItems chains loadPage calls until enough items arrive, while loadMore drains the cache
 * before fetching another page. Each page load advances the offset field by the raw page size, so
 * later loads continue where the last one ended. Opening an item first checks session time for
 * task type 1, then either resolves redirects or opens the click URL directly, reporting the
 * outcome on the UI thread.
 */
package com.alrebex.ow.mvp.presenter.impl

import android.content.Context
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.bean.UnActionTask
import com.alrebex.ow.core.manager.SessionManager
import com.alrebex.ow.core.manager.UnActionTaskManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.DiscoveryModel
import com.alrebex.ow.mvp.model.entity.DiscoveryItem
import com.alrebex.ow.mvp.model.impl.DiscoveryModelImpl
import com.alrebex.ow.mvp.presenter.DiscoveryPresenter
import com.alrebex.ow.mvp.view.DiscoveryView
import com.alrebex.ow.track.EventTracker
import com.alrebex.ow.track.TrackManager
import com.alrebex.rcommonlib.tools.AsyncExecutor
import com.alrebex.tools.UrlSchemeChecker
import com.alrebex.utils.RedirectResolver
import java.lang.ref.WeakReference

class DiscoveryPresenterImpl(view: DiscoveryView, owConfig: OWConfig) :
    DiscoveryPresenter<DiscoveryView> {

    /**
     * Held weakly so the presenter does not keep a closed view alive; each view call uses ?. and
     * is skipped once the view is collected.
     */
    private val viewRef: WeakReference<DiscoveryView> = WeakReference(view)
    private val model: DiscoveryModel = DiscoveryModelImpl()

    private val config = owConfig

    /**
     * Time of the last reload that actually started loading; reload ignores calls within the
     * refresh interval of it.
     */
    private var lastLoadTime = 0L
    /**
     * Throttles refresh separately from reload, so a refresh triggered by a reload can still be
     * skipped.
     */
    private var lastRefreshTime = 0L
    /**
     * Set true when a reload yields any items and false when it yields none; reported as task 1 or
     * 2.
     */
    private var permissionGranted = false

    /**
     * Paging position for the next request; reset to 0 by reload and advanced inside loadPage by
     * each raw page size.
     */
    private var offset = 0

    /**
     * Moves up to the first 10 cached items out of the cache: with 23 cached it returns 10 and
     * leaves 13, with 4 it returns all 4 and leaves none.
     */
    private fun takeBatch(): List<DiscoveryItem> {
        val list = ArrayList<DiscoveryItem>()
        if (cachedItems.size >= 10) {
            list.addAll(cachedItems.subList(0, 10))
        } else {
            list.addAll(cachedItems)
        }
        // removeAll matches by equality, so a later cached item equal to a taken one is removed as
        // well.
        cachedItems.removeAll(list)
        return list
    }

    override fun trackTaskDetailImpression(position: Int, discoveryItem: DiscoveryItem) {
        val unitId = config.unitIdValue
        val resId = config.resourceIdValue
        EventTracker.trackEventWithParams(
            "ow_hp_task_dt_impression",
            unitId = unitId,
            resourceId = resId,
            extras = mapOf(
                "task_id" to discoveryItem.taskId,
                "offer_id" to discoveryItem.campaignId,
                "card_id" to position + 1,
                "tasktype" to discoveryItem.taskType
            )
        )
    }

    @Synchronized
    override fun refresh() {
        // task is 1 when the last reload found items and 2 otherwise; the permission extra below
        // is always sent as 1.
        val task = if (permissionGranted) 1 else 2
        val timeMillis = System.currentTimeMillis()
        // The interval is compared with a millisecond difference: with no refreshInternal
        // configured it is 300000, so a call 120000 ms after the last refresh returns without
        // tracking anything.
        val timeLimit =
            if (timeMillis - lastRefreshTime < (config.settingValue?.refreshInternal
                    ?: REFRESH_INTERVAL)
            ) return else timeMillis

        lastRefreshTime = timeLimit
        val unitId = config.unitIdValue
        val resId = config.resourceIdValue

        EventTracker.trackEventWithParams(
            "ow_hp_impression",
            unitId = unitId,
            resourceId = resId,
            extras = mapOf(
                "permission" to 1,
                "task" to task
            )
        )

        TrackManager.instance.reportRefresh(true, permissionGranted)
    }

    override fun trackReturnClick(noImpressionResult: Int) {
        // Codes 1 and 2 pick the risk and auth back events; any other value logs the home back
        // event with the task state.
        when (noImpressionResult) {
            1 -> {
                EventTracker.trackEvent(
                    eventName = "ow_risk_back_botton_click",
                    unitId = config.unitIdValue,
                    resourceId = config.resourceIdValue
                )
            }

            2 -> {
                EventTracker.trackEvent(
                    eventName = "ow_auth_back_botton_click",
                    unitId = config.unitIdValue,
                    resourceId = config.resourceIdValue
                )
            }

            else -> {
                val has = permissionGranted
                val unitId = config.unitIdValue
                val resId = config.resourceIdValue
                EventTracker.trackEventWithParams(
                    "ow_hp_back_botton_click",
                    unitId = unitId,
                    resourceId = resId,
                    extras = mapOf(
                        "permission" to 1,
                        "task" to if (has) 1 else 2
                    )
                )
            }
        }
    }

    override fun loadMore(context: Context) {
        // Cached items are served first without a request; only an empty cache fetches another
        // page at the current offset.
        if (cachedItems.size > 0) {
            viewRef.get()?.addMoreOfferList(takeBatch())
            return
        }
        // A successful page, even one whose filtered list is empty, is cached and sent as a batch;
        // any error, whatever its code, is shown as no more data.
        loadPage(
            context,
            offset,
            onPage = { filterList, _ ->
                cachedItems.addAll(filterList)
                viewRef.get()?.addMoreOfferList(takeBatch())
            },
            onCount = { _, _ ->
                viewRef.get()?.noMoreData()
            })
    }

    override fun reload(context: Context) {
        // Reloads are throttled by the same interval as refresh, measured from lastLoadTime.
        if (System.currentTimeMillis() - lastLoadTime < (config.settingValue?.refreshInternal
                ?: REFRESH_INTERVAL)
        ) {
            viewRef.get()?.noNeedRefresh()
        } else {
            // Offset and the shared cache are cleared so the new list starts from the first page,
            // and lastLoadTime is stamped before the request returns.
            offset = 0
            cachedItems.clear()
            lastLoadTime = System.currentTimeMillis()
            // Success shows the first batch and runs refresh; an error that still carries a
            // partial list is handled the same way, and only an empty one shows noData.
            loadItems(context, ArrayList(), { list ->
                permissionGranted = true
                cachedItems.addAll(list)
                viewRef.get()?.setOfferList(takeBatch())
                refresh()
            }, { _, list ->
                if (list.size > 0) {
                    permissionGranted = true
                    cachedItems.addAll(list)
                    viewRef.get()?.setOfferList(takeBatch())
                    refresh()
                } else {
                    permissionGranted = false
                    viewRef.get()?.noData()
                    refresh()
                }
            })
        }
    }


    override fun trackTaskButtonClick(position: Int, discoveryItem: DiscoveryItem) {
        val unitId = config.unitIdValue
        val resId = config.resourceIdValue
        // limittime_type is 0 while SessionManager reports available time and 1 otherwise; the two
        // popup events below always send 1.
        EventTracker.trackEventWithParams(
            "ow_hp_task_botton_click",
            unitId = unitId,
            resourceId = resId,
            extras = mapOf(
                "task_id" to discoveryItem.taskId,
                "offer_id" to discoveryItem.campaignId,
                "card_id" to position + 1,
                "limittime_type" to if (SessionManager.hasAvailableTime()) 0 else 1,
                "tasktype" to discoveryItem.taskType

            )
        )
    }

    override fun trackTotalTimePopupConfirmClick(position: Int, discoveryItem: DiscoveryItem) {
        val unitId = config.unitIdValue
        val resId = config.resourceIdValue
        EventTracker.trackEventWithParams(
            "ow_hp_total_time_ppwindow_confirm_click",
            unitId = unitId,
            resourceId = resId,
            extras = mapOf(
                "task_id" to discoveryItem.taskId,
                "offer_id" to discoveryItem.campaignId,
                "card_id" to position + 1,
                "limittime_type" to 1
            )
        )
    }

    override fun trackTaskImpression(position: Int, discoveryItem: DiscoveryItem) {
        val unitId = config.unitIdValue
        val resId = config.resourceIdValue
        EventTracker.trackEventWithParams(
            "ow_hp_task_impression",
            unitId = unitId,
            resourceId = resId,
            extras = mapOf(
                "task_id" to discoveryItem.taskId,
                "offer_id" to discoveryItem.campaignId,
                "card_id" to position + 1,
                "tasktype" to discoveryItem.taskType
            )
        )
        // Besides the event, the item's impression URL is reported to TrackManager with its
        // zero-based position.
        TrackManager.instance.reportImpression(position, discoveryItem.impressionUrl)
    }

    override fun trackTotalTimePopupImpression(position: Int, discoveryItem: DiscoveryItem) {
        val unitId = config.unitIdValue
        val resId = config.resourceIdValue
        EventTracker.trackEventWithParams(
            "ow_hp_total_time_ppwindow_impression",
            unitId = unitId,
            resourceId = resId,
            extras = mapOf(
                "task_id" to discoveryItem.taskId,
                "offer_id" to discoveryItem.campaignId,
                "card_id" to position + 1,
                "limittime_type" to 1
            )
        )
    }

    /**
     * Collapses the checker's outcome to 1 for success and 2 for failure, delivered on the UI
     * thread; onStart does nothing.
     */
    private fun openUrl(context: Context, url: String, jumpResult: (Int) -> Unit) {
        UrlSchemeChecker.openUrl(context, url, object : UrlSchemeChecker.Listener {
            override fun onStart() {
            }

            override fun onSucceed() {
                AsyncExecutor.runOnUi {
                    jumpResult.invoke(1)
                }
            }

            override fun onFailed(error: String) {
                AsyncExecutor.runOnUi {
                    jumpResult.invoke(2)
                }
            }
        })
    }

    /**
     * When jumpType is 1, redirects are resolved before opening. Any other value opens the built click
     * URL directly.
     */
    override fun launchItemWithCallback(
        context: Context, jumpType: Int, item: DiscoveryItem, position: Int,
        jumpResult: (Int) -> Unit
    ) {

        // The click URL is built with the position first, so both branches work from the same
        // built URL.
        TrackManager.instance.buildClickUrl(position, item.clickUrl).let {
            if (jumpType == 1) {
                launchItem(context, it, item, position, jumpResult)
            } else {
                openUrl(context, it, jumpResult)
            }
        }
    }

    override fun submitItem(discoveryItem: DiscoveryItem) {
        model.submitItem(discoveryItem, config)
        UnActionTaskManager.checkUnActionTasks()
    }

    /**
     * Removes only the first item whose packageName matches the task; if none matches, the list
     * and view are left unchanged.
     */
    override fun removeTaskItem(listData: MutableList<DiscoveryItem>, unActionTask: UnActionTask) {
        var targetItem: DiscoveryItem? = null;
        var targetIndex = 0
        for (item in listData) {
            if (item.packageName == unActionTask.packageName) {
                targetItem = item;
                targetIndex = listData.indexOf(item)
                break;
            }
        }
        targetItem?.let {
            listData.removeAt(targetIndex);
            // After removal the same mutable list is given back to the view, or noData is shown
            // once it is empty.
            if (listData.isEmpty()) {
                viewRef.get()?.noData()
            } else {
                viewRef.get()?.setOfferList(listData)
            }
        }
    }

    // Keeps requesting further pages until at least 10 items are collected or the source runs out
    private fun loadItems(
        context: Context,
        list: MutableList<DiscoveryItem>,
        onLoaded: (list: List<DiscoveryItem>) -> Unit,
        onError: (e: String, cacheList: List<DiscoveryItem>) -> Unit
    ) {
        // Recursion passes no offset: each call reads the field that the previous loadPage
        // advanced. Example: a raw page of 20 filtered to 4 leaves the list at 4, so another page
        // is fetched; if that one filters to 7, the list holds 11 and onLoaded runs.
        loadPage(context, offset, onPage = { filterList, resList ->
            if (filterList.size <= 0) {
                onLoaded.invoke(list)
            } else {
                list.addAll(filterList)
                // Continues only when the raw page had 10 or more items and fewer than 10 have
                // been collected; a shorter raw page ends the chain.
                if (resList.size >= 10 && list.size < 10) {
                    loadItems(context, list, onLoaded, onError)
                } else {
                    onLoaded.invoke(list)
                }
            }
        }, onCount = { e, data ->
            if (e == DiscoveryModelImpl.CODE_NO_MATCH && list.size < 10 && data.size >= 30) {
                // A CODE_NO_MATCH result whose raw list had 30 or more items is retried at the
                // next offset while fewer than 10 are collected; any other error hands back the
                // partial list with the code as text.
                loadItems(context, list, onLoaded, onError)
            } else {
                onError.invoke(e.toString(), list)
            }
        })
    }

    // Loads one page and advances the offset by the size of the unfiltered result
    private fun loadPage(
        context: Context,
        offset: Int,
        onPage: (filterList: List<DiscoveryItem>, originList: List<DiscoveryItem>) -> Unit,
        onCount: (count: Int, list: List<DiscoveryItem>) -> Unit
    ) {
        // The offset argument goes to the model while the callbacks advance the field, e.g. offset
        // 0 and a raw page of 20 leave it at 20; on error a non-null list still advances it, and a
        // null list is passed on as empty.
        model.loadDiscoveryItems(
            context,
            config,
            RXWallImpl.getInstance().getUserId(),
            offset,
            onSuccess = { filterList, resList ->
                this@DiscoveryPresenterImpl.offset += resList.size
                onPage.invoke(filterList, resList)
            },
            onError = { i: Int, list: List<DiscoveryItem>? ->
                list?.let {
                    this@DiscoveryPresenterImpl.offset += it.size
                }
                onCount.invoke(i, list ?: ArrayList())
            })
    }

    private fun launchItem(
        context: Context, clickUrl: String, item: DiscoveryItem, position: Int,
        jumpResult: (Int) -> Unit
    ) {
        // Redirect resolution is handed to AsyncExecutor.execute, while each jumpResult below is
        // posted with runOnUi.
        AsyncExecutor.execute {
            RedirectResolver.resolveRedirects(
                context, clickUrl
            ) { resolveRes, resolvedUrl ->
                if (resolveRes == 1) {
                    // A resolve result of 1 logs success, opens the resolved URL and reports 1;
                    // any other result logs failure and falls back to openUrl with the unresolved
                    // click URL, which reports 1 or 2.
                    EventTracker.trackEventWithParams(
                        "task_jump_success",
                        unitId = config.unitIdValue,
                        resourceId = config.resourceIdValue, mapOf(
                            "task_id" to item.taskId,
                            "offer_id" to item.campaignId,
                            "card_id" to position + 1,
                            "tasktype" to item.taskType
                        )
                    )
                    UrlSchemeChecker.open(context, resolvedUrl)
                    AsyncExecutor.runOnUi {
                        jumpResult.invoke(resolveRes)
                    }
                } else {
                    EventTracker.trackEventWithParams(
                        "task_jump_fail",
                        unitId = config.unitIdValue,
                        resourceId = config.resourceIdValue, mapOf(
                            "task_id" to item.taskId,
                            "offer_id" to item.campaignId,
                            "card_id" to position + 1,
                            "tasktype" to item.taskType
                        )
                    )
                    openUrl(context, clickUrl, jumpResult)
                }
            }
        }
    }


    override fun openDiscoveryItem(
        context: Context, from: Int, posi: Int, item: DiscoveryItem
    ) {
        // Only task type 1 is gated on session time; when none is left the view shows the time
        // limit dialog and play is not started.
        if (item.taskType == 1 && !SessionManager.hasAvailableTime()) {
            viewRef.get()?.showTimeLimitDialog(context, from, posi, item)
            return
        }
        viewRef.get()?.handlePlayNow(from, posi, item)

    }


    companion object {
        /**
         * Lives in the companion object, so every presenter instance in the process shares and
         * clears the same cache.
         */
        private val cachedItems = ArrayList<DiscoveryItem>();

        /**
         * Fallback interval in milliseconds, five minutes, used when the config has no
         * refreshInternal.
         */
        private const val REFRESH_INTERVAL: Int = 5 * 60 * 1000;
    }

}
