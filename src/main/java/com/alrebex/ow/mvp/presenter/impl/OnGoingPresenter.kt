/*
 * Handles the actions on ongoing-task cards: it launches the app behind a card or opens its store
 * listing, and it reports card interactions as tracked events. For taskType 1 cards, openApp first
 * checks the session time budget and asks the view for a time-limit dialog when no time is left.
 * Each tracking method sends an event name, the config's unit and resource ids, and a map built
 * from the card and its position. The view is held through a weak reference, so view calls are
 * skipped once the view has been collected.
 */
package com.alrebex.ow.mvp.presenter.impl

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alrebex.ow.core.manager.SessionManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.mvp.presenter.OnGoingItemPresenter
import com.alrebex.ow.mvp.view.OnGoingView
import com.alrebex.ow.mvp.view.fragment.adapter.OnGoingAdapter
import com.alrebex.ow.track.EventTracker
import com.safedk.android.utils.Logger
import java.lang.ref.WeakReference

internal class OnGoingPresenter(
    pView: OnGoingView, pOWConfig: OWConfig
) : OnGoingItemPresenter {

    private val config = pOWConfig

    private val viewRef = WeakReference(pView)

    /**
     * A null intent returns without starting anything. An exception from startActivity reaches the
     * caller, which is what lets openApp's catch block run.
     */
    private fun startActivitySafely(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) return
        context.startActivity(intent)
    }

    override fun openApp(
        context: Context, packageName: String, pos: Int, item: OnGoingBean
    ) {
        // Only taskType 1 cards are limited by the session time budget. When no time is left, the
        // view gets the position and card for its dialog and nothing is launched.
        if (item.taskType == 1 && !SessionManager.hasAvailableTime()) {
            viewRef.get()?.showTimeLimitDialog(pos, item)
            return
        }
        // This returns null when the package is not installed or has no launchable activity, which
        // leads to the store branch below.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context without FLAG_ACTIVITY_NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivitySafely(context, intent)
        } else {
            // If the market: scheme intent throws, the https store URL is tried instead, in any
            // app that opens it.
            try {
                val marketIntent = Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")
                ).apply {
                    // Pinning the package limits the intent to the store app. If that app is
                    // missing, startActivity throws ActivityNotFoundException, which the catch
                    // below handles.
                    setPackage("com.android.vending")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivitySafely(context, marketIntent)
            } catch (e: Exception) {
                val marketWebIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivitySafely(context, marketWebIntent)
            }
        }

    }

    /**
     * card_id is the 1-based position, so position 0 is reported as card 1. limittime_type is 2
     * for time-button events and 1 for total-time popup events.
     */
    override fun trackTimeButtonImpression(onGoingBean: OnGoingBean, position: Int) {
        EventTracker.trackEventWithParams(
            "ow_og_task_time_button_impression",
            config.unitIdValue,
            config.resourceIdValue,
            mapOf(
                "task_id" to onGoingBean.taskId,
                "offer_id" to onGoingBean.offerId,
                "card_id" to position + 1,
                "task_status" to onGoingBean.offerStatus,
                "limittime_type" to 2,
            )
        )
    }

    override fun trackTotalTimePopupConfirmClick(onGoingBean: OnGoingBean, position: Int) {
        EventTracker.trackEventWithParams(
            "ow_og_total_time_ppwindow_confirm_click",
            config.unitIdValue,
            config.resourceIdValue,
            mapOf(
                "task_id" to onGoingBean.taskId,
                "offer_id" to onGoingBean.offerId,
                "card_id" to position + 1,
                "task_status" to onGoingBean.offerStatus,
                "limittime_type" to 1,
            )
        )
    }

    override fun trackTotalTimePopupImpression(onGoingBean: OnGoingBean, position: Int) {
        EventTracker.trackEventWithParams(
            "ow_og_total_time_ppwindow_impression",
            config.unitIdValue,
            config.resourceIdValue,
            mapOf(
                "task_id" to onGoingBean.taskId,
                "offer_id" to onGoingBean.offerId,
                "card_id" to position + 1,
                "task_status" to onGoingBean.offerStatus,
                "limittime_type" to 1,
            )
        )
    }

    /**
     * This event carries tasktype instead of limittime_type.
     */
    override fun trackTaskImpression(onGoingBean: OnGoingBean, position: Int) {
        EventTracker.trackEventWithParams(
            "ow_og_task_impression",
            config.unitIdValue,
            config.resourceIdValue,
            mapOf(
                "task_id" to onGoingBean.taskId,
                "offer_id" to onGoingBean.offerId,
                "card_id" to position + 1,
                "task_status" to onGoingBean.offerStatus,
                "tasktype" to onGoingBean.taskType,
            )
        )
        // Cards available now also log the time-button impression.
        if (onGoingBean.isAvailableNow()) {
            trackTimeButtonImpression(onGoingBean, position)
        }
    }

    override fun trackTimeButtonClick(onGoingBean: OnGoingBean, position: Int) {
        EventTracker.trackEventWithParams(
            "ow_og_task_time_buttone_click",
            config.unitIdValue,
            config.resourceIdValue,
            mapOf(
                "task_id" to onGoingBean.taskId,
                "offer_id" to onGoingBean.offerId,
                "card_id" to position + 1,
                "task_status" to onGoingBean.offerStatus,
                "limittime_type" to 2,
            )
        )
    }

    /**
     * EXPAND is logged as a detail impression, and COLLAPSE returns before anything is sent.
     * limittime_type is taken from the session at click time: 1 when no time is left, otherwise 0.
     */
    override fun trackClickAction(onGoingBean: OnGoingBean, position: Int, type: OnGoingAdapter.ClickAction) {
        val eventName = when (type) {
            OnGoingAdapter.ClickAction.SMALL_BUTTON -> "ow_og_task_botton_click"
            OnGoingAdapter.ClickAction.BIG_BUTTON -> "ow_og_task_dt_botton_click"
            OnGoingAdapter.ClickAction.EXPAND -> "ow_og_task_dt_impression"
            OnGoingAdapter.ClickAction.COLLAPSE -> return
        }
        EventTracker.trackEventWithParams(
            eventName,
            config.unitIdValue,
            config.resourceIdValue,
            mapOf(
                "task_id" to onGoingBean.taskId,
                "offer_id" to onGoingBean.offerId,
                "card_id" to position + 1,
                "task_status" to onGoingBean.offerStatus,
                "limittime_type" to if (!SessionManager.hasAvailableTime()) 1 else 0,
                "tasktype" to onGoingBean.taskType,
            )
        )
    }

}
