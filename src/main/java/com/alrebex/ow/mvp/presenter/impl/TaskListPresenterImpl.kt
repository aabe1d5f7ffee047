/*
 * Loads the task list through a model and splits it into ongoing and completed tabs for a weakly
 * held view. It also records a load state per tab, which decides what the tab impression events
 * report. reload and loadUsage load with needToCheckUsage true. On such a load, showTasks compares
 * earned rewards with totals stored in shared preferences, shows each new gain two seconds apart,
 * and hands taskType 1 ongoing items to the usage observer. onRefresh loads without these steps.
 * applyUsage patches one item from a usage record and redraws without them too.
 */
package com.alrebex.ow.mvp.presenter.impl

import android.os.Handler
import android.os.Looper
import com.alrebex.AppLifecycleManager
import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.core.manager.BalanceManager
import com.alrebex.ow.core.usage.UsageObserverManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.ItemListModel
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.mvp.model.impl.TaskListModelImpl
import com.alrebex.ow.mvp.presenter.MyAppsPresenter
import com.alrebex.ow.mvp.view.MyAppsView
import com.alrebex.ow.track.EventTracker
import com.alrebex.ow.utils.RiskControlUtils
import com.alrebex.rcommonlib.utils.ListUtils
import com.alrebex.rcommonlib.utils.SharedPrefUtil
import org.json.JSONObject
import java.lang.ref.WeakReference
import kotlin.time.Duration.Companion.minutes

internal class TaskListPresenterImpl(
    pView: MyAppsView,
    mOWConfig: OWConfig,
) : MyAppsPresenter {

    companion object {

        /**
         * This preferences file and key hold a JSON object that maps each offer id, as a string,
         * to the completed-reward total seen at the last check.
         */
        const val SP_NAME = "ow_sp_name"
        const val SP_KEY_OFFER_EVENT = "ow_sp_key_offer_event"
    }

    private val config = mOWConfig

    /**
     * 2 minutes is 120000 ms, the minimum gap between loads triggered by loadUsage.
     */
    private val refreshIntervalMs = 2.minutes.inWholeMilliseconds.toInt()
    /**
     * Starting at 0 means the first loadUsage call passes the interval check, since the current
     * clock is far past 120000 ms.
     */
    private var lastRefreshTime = 0L

    /**
     * PENDING lasts until a load result or the risk check sets a state. While a tab is PENDING,
     * its impression event is not sent.
     */
    enum class LoadState { PENDING, NO_DATA, HAS_DATA }

    private var ongoingState = LoadState.PENDING

    private var completedState = LoadState.PENDING

    private val model = TaskListModelImpl()

    private val viewRef = WeakReference(pView)

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The task parameter is 1 when the tab has data and 2 when it has none.
     */
    private fun trackCompletedImpression() {
        if (completedState == LoadState.PENDING) return
        EventTracker.trackEventWithParams(
            "ow_cp_impression", config.unitIdValue, config.resourceIdValue, mapOf("task" to if (completedState == LoadState.HAS_DATA) 1 else 2)
        )
    }

    private fun trackOngoingImpression() {
        if (ongoingState == LoadState.PENDING) return
        EventTracker.trackEventWithParams(
            "ow_og_impression", config.unitIdValue, config.resourceIdValue, mapOf("task" to if (ongoingState == LoadState.HAS_DATA) 1 else 2)
        )
    }

    /**
     * Index 0 is the ongoing tab and 1 the completed tab. Other indices send nothing.
     */
    override fun trackTabImpression(index: Int) {
        when (index) {
            0 -> trackOngoingImpression()
            1 -> trackCompletedImpression()
        }
    }

    override fun reload() {
        loadTasks(true)
    }

    override fun onRefresh() {
        loadTasks(false)
    }

    // Compares the completed-event rewards per offer with the stored totals and shows the newly gained ones.
    private fun notifyRewardProgress(pList: List<OnGoingBean>) {
        // An empty list returns before the preferences are written, so the stored totals stay as
        // they were.
        if (pList.isEmpty()) return
        val sp = AppLifecycleManager.getInstance().context
        // The "{}" default parses to an empty object, so on a first run every offer with a
        // positive completed total counts as a new gain.
        val oldJson = SharedPrefUtil.getString(sp, SP_NAME, SP_KEY_OFFER_EVENT, "{}")

        val jsonOld = JSONObject(oldJson)
        val newList = ArrayList<Int>()
        val rewardBeanList = ArrayList<OnGoingBean>()

        val apiNewJson = JSONObject()

        pList.forEach {
            val installRun = it.taskEventList.filter { e -> e.isCompleted }.sumOf { e -> e.reward }
            // optInt gives 0 for an offer not stored yet. Example: stored 30 and completed 50
            // gives a gain of 20 to show. Completed 20 gives -10, which shows nothing but still
            // stores 20.
            val rewardInfoStorage = jsonOld.optInt(it.offerId.toString())
            val temp = installRun - rewardInfoStorage
            if (temp > 0) {
                newList.add(temp)
                rewardBeanList.add(it)
            }

            // Only offers in this list are written back. An offer missing from one call loses its
            // stored total, and its full total counts as new when it returns.
            apiNewJson.put(it.offerId.toString(), installRun)

        }
        // The new totals are saved before the rewards are shown, so a later call does not show the
        // same gains again.
        SharedPrefUtil.putString(sp, SP_NAME, SP_KEY_OFFER_EVENT, apiNewJson.toString())

        if (newList.size == 0) {
            return
        }

        showRewardsSequentially(newList, rewardBeanList)
    }

    /**
     * Items with offerStatus 2 come first, then offerStatus 1 items. Those are left out only when
     * pendingShow is 2; a null setting counts as not 2.
     */
    private fun filterOngoing(raw: List<OnGoingBean>) = buildList<OnGoingBean> {
        addAll(raw.filter { it.offerStatus == 2 })
        if (config.settingValue?.pendingShow != 2) {
            addAll(raw.filter { it.offerStatus == 1 })
        }
    }

    override fun loadUsage() {
        val now = System.currentTimeMillis()
        if (now - lastRefreshTime >= refreshIntervalMs) {
            // The time is recorded before loading, so a failed load also waits the full interval
            // before loadUsage retries.
            lastRefreshTime = now
            loadTasks(true)
        }
    }

    private fun loadTasks(needToCheckUsage: Boolean) {

        // Missing settings default to 1, which turns the risk check on. A flagged device gets no
        // data in both tabs, and the model is never called.
        val riskControl = config.settingValue?.riskControl ?: 1
        if (riskControl == 1 && RiskControlUtils.isRiskDevice()) {
            viewRef.get()?.showCompletedFragmentNoData()
            viewRef.get()?.showOnGoingFragmentNoData()
            completedState = LoadState.NO_DATA
            ongoingState = LoadState.NO_DATA
            return
        }

        model.loadItems(object : ItemListModel.LoadCallback {

            override fun onLoadFromNetworkStart() {
                viewRef.get()?.showLoadingDialog()
            }

            override fun onLoadSuccess(pResultList: List<OnGoingBean>) {
                showTasks(
                    pResultList, needToCheckUsage
                )
            }

            // If the view is gone, both states keep their previous values.
            override fun onLoadFail() {
                viewRef.get()?.let {
                    ongoingState = LoadState.NO_DATA
                    completedState = LoadState.NO_DATA
                    it.showCompletedFragmentNoData()
                    it.showOnGoingFragmentNoData()
                    it.dismissLoadingDialog()
                }
            }

        })
    }

    fun showTasks(list: List<OnGoingBean>?, needToCheckUsage: Boolean) {
        list ?: return

        // The balance is updated from the full list even when the view has been collected.
        BalanceManager.updateBalance(list)

        // Without a view, the tab states and the reward and usage steps are all skipped.
        viewRef.get()?.let { onGoingView ->

            val ongoingList = list.filter { !it.isCompleted() }

            if (ongoingList.isNotEmpty()) {
                ongoingState = LoadState.HAS_DATA
                val temp = filterOngoing(ongoingList)
                onGoingView.showOnGoingFragmentList(temp)
                // Only runs when needToCheckUsage is set. applyUsage passes false, so a local update
                // does not notify or report again. Reward progress uses taskType 2 from the
                // filtered list.
                if (needToCheckUsage) {
                    val apiTempList = temp.filter { it.taskType == 2 }
                    notifyRewardProgress(apiTempList)
                    reportUsage(temp)
                }
            } else {
                ongoingState = LoadState.NO_DATA

                onGoingView.showOnGoingFragmentNoData()
            }

            val completedList = list.filter { it.isCompleted() }

            if (completedList.isNotEmpty()) {
                completedState = LoadState.HAS_DATA
                onGoingView.showCompletedFragmentList(completedList)
            } else {
                completedState = LoadState.NO_DATA

                onGoingView.showCompletedFragmentNoData()
            }

            onGoingView.dismissLoadingDialog()
        }

    }

    /**
     * Only taskType 1 items are passed on. checkUsageCache is called even when none match.
     */
    private fun reportUsage(list: List<OnGoingBean>) {
        val needToCheckList = ArrayList<UsageBean>()
        list.forEach {
            if (it.taskType == 1) {
                needToCheckList.add(
                    UsageBean(
                        it.packageName,
                        it.taskIcon,
                        0L,
                        it.offerId,
                        it.finishStep,
                        UsageBean.taskListToJson(it.taskList),
                        it.gainedReward,
                        it.taskAvailableTime,
                        it.taskId,
                    )
                )
            }
        }
        UsageObserverManager.checkUsageCache(needToCheckList)
    }

    override fun applyUsage(usageBean: UsageBean) {
        val oldList = ListUtils.copyList(model.getItems())

        // The first item whose offerId matches the usage record is patched.
        val target = oldList.filter { it.offerId == usageBean.offerId }.firstOrNull()
        if (target != null) {
            // Removing the item and re-adding it at the same index keeps its position in the list.
            val index = oldList.indexOf(target)
            oldList.remove(target)

            target.taskList = usageBean.getTaskList().toMutableList()

            target.finishStep = usageBean.finishedStep

            target.gainedReward = usageBean.myReward

            target.taskAvailableTime = usageBean.taskAvailableTime

            // finishTime is stored in whole seconds since the epoch.
            target.finishTime = (System.currentTimeMillis() / 1000).toInt()

            oldList.add(index, target)
            showTasks(oldList, false)
        } else {
            // With no matching offer, the model reloads, and its result skips the reward and usage
            // steps.
            loadTasks(false)
        }
    }

    /**
     * Events are sent only when the tab actually changes, so selecting the same tab again sends
     * nothing.
     */
    override fun onTabChanged(oldIndex: Int, newIndex: Int) {
        when (newIndex) {
            0 -> if (oldIndex != 0) {
                EventTracker.trackEvent(
                    "ow_og_botton_click", config.unitIdValue, config.resourceIdValue
                )
                trackOngoingImpression()
            }

            1 -> if (oldIndex != 1) {
                EventTracker.trackEvent(
                    "ow_cp_botton_click", config.unitIdValue, config.resourceIdValue
                )
                trackCompletedImpression()
            }
        }
    }

    private fun showRewardsSequentially(rewardToShowList: List<Int>, beanToShowList: List<OnGoingBean>) {
        // The animation loop sleeps, so it runs on its own thread. Each display is posted back to
        // the main thread through mainHandler.
        Thread {
            runRewardAnimation(rewardToShowList, beanToShowList)
        }.start()
    }

    private fun runRewardAnimation(rewardToShowList: List<Int>, beanToShowList: List<OnGoingBean>) {
        for (i in rewardToShowList.indices) {
            mainHandler.post {
                showRewardAt(beanToShowList, i, rewardToShowList)
            }
            // Each reward is posted 2000 ms after the previous one. Three rewards are posted at
            // about 0, 2 and 4 seconds.
            Thread.sleep(2000)
        }
    }

    private fun showRewardAt(
        beanToShowList: List<OnGoingBean>, i: Int, rewardToShowList: List<Int>
    ) {
        viewRef.get()?.let {
            // Both lists are indexed with the same i. They were filled together in
            // notifyRewardProgress, so their sizes match. If the view is gone when a post runs,
            // that reward is not shown.
            it.showEventFinishedNotification(beanToShowList[i], rewardToShowList[i])
        }
    }

}
