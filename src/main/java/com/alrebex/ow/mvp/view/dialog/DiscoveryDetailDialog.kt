/*
 * Builds a full-screen overlay on an Activity that shows one discovery item: its icon and title, a
 * total reward line using the configured currency icon and name, and a list of its tasks. The
 * item's taskType chooses the task adapter and its data source. Nothing is visible until show()
 * adds the overlay to the activity's content, and the close button takes it out again. A tap on
 * the play-now area records a tracking event, then passes the item and its card position to a
 * presenter created on that first tap. showLoading and hideLoading toggle a spinning loading image
 * inside the overlay.
 */
package com.alrebex.ow.mvp.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.ow.core.manager.SessionManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.DiscoveryItem
import com.alrebex.ow.mvp.presenter.DiscoveryPresenter
import com.alrebex.ow.mvp.presenter.impl.DiscoveryPresenterImpl
import com.alrebex.ow.mvp.view.DiscoveryView
import com.alrebex.ow.mvp.view.fragment.adapter.EventTaskListAdapter
import com.alrebex.ow.mvp.view.fragment.adapter.TimeTaskListAdapter
import com.alrebex.ow.track.EventTracker
import com.alrebex.ow.tools.DebouncedClickListener
import com.alrebex.ow.widget.CustomStyleTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.alrebex.rcommonlib.utils.DensityUtils

/**
 * The lint suppression is needed because this view has only a custom constructor, so it cannot be
 * inflated from XML and is always created in code.
 */
@SuppressLint("ViewConstructor")
internal class DiscoveryDetailDialog(private val activity: Activity, discoveryView: DiscoveryView, discoveryItem: DiscoveryItem, owConfig: OWConfig, position: Int) : FrameLayout(activity) {

    /**
     * Lazy, so the presenter is built on the first play-now tap; it gets the caller's
     * DiscoveryView, so its results go to that view rather than to this overlay.
     */
    private val mDiscoveryPresenter: DiscoveryPresenter<DiscoveryView> by lazy {
        DiscoveryPresenterImpl(discoveryView, owConfig)
    }

    init {
        // With this as the root, inflate attaches the layout and returns this FrameLayout, so view
        // and this are the same object.
        val view = View.inflate(activity, R.layout.roulax_wall_dialog_task_detail, this)
        view.setOnClickListener { onBackgroundClick(it) }
        val appIcon = view.findViewById<ImageView>(R.id.roulax_task_detail_appicon)
        // The 7dp corner radius is converted to pixels for the device density before Glide rounds
        // the icon.
        Glide.with(activity).load(discoveryItem.iconUrl)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dpToPx(activity, 7f))))
            .into(appIcon)
        val appName = view.findViewById<TextView>(R.id.roulax_task_detail_name)
        appName.text = discoveryItem.title

        val totalRewardIcon = view.findViewById<ImageView>(R.id.roulax_task_detail_totalreward_icon)
        // When owSetting is null, no currency icon is loaded and the currency name below becomes
        // an empty string.
        owConfig.owSetting?.run {
            Glide.with(activity).load(vcIcon).into(totalRewardIcon)
        }
        val totalRewardText = view.findViewById<CustomStyleTextView>(R.id.roulax_task_detail_totalreward_text)

        val string = activity.getString(R.string.roulax_up_to)
        // The resource string is filled with the item's totalReward as the first argument and the
        // currency name as the second.
        val content = String.format(string, discoveryItem.totalReward, owConfig.owSetting?.vcName ?: "")
        // The reward's string form is passed to applyBoldStyle, so the bold part follows the same
        // value that was formatted into content.
        totalRewardText.setContent(content).applyBoldStyle(discoveryItem.totalReward.toString()).render()

        val close = view.findViewById<ImageView>(R.id.roulax_task_detail_close)
        close.setOnClickListener { removeFromParent(view, it) }

        val recyclerView = view.findViewById<RecyclerView>(R.id.roulax_task_detail_rv)
        // taskType 1 picks TimeTaskListAdapter fed from taskList; every other value, 0 included,
        // picks EventTaskListAdapter fed from taskEventList.
        val eventAdapter = if(discoveryItem.taskType==1) {
            TimeTaskListAdapter(activity, owConfig).apply { setData(discoveryItem.taskList) }
        }else {
            EventTaskListAdapter(activity, owConfig).apply { setData(discoveryItem.taskEventList) }
        }
        recyclerView.adapter = eventAdapter
        val loading = view.findViewById<ImageView>(R.id.roulax_task_detail_loading)
        // Only onSingleClick is overridden; the base listener decides which taps reach it.
        view.findViewById<View>(R.id.roulax_task_detail_layout_playnow).setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                // The event is tracked first, so it is recorded before the presenter opens the
                // item.
                trackButtonClick(position, discoveryItem, owConfig)
                mDiscoveryPresenter.openDiscoveryItem(activity, DiscoveryView.FROM_DETAIL_PLAYNOW, position, discoveryItem)
            }
        })
    }

    fun showLoading() {
        val loading = findViewById<ImageView>(R.id.roulax_task_detail_loading)
        loading.visibility = View.VISIBLE
        // The linear interpolator keeps the rotation at a steady speed instead of easing in and
        // out.
        val rotateAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.roulax_wall_loading_temp1)
        val lin = LinearInterpolator()
        rotateAnimation.interpolator = lin
        // 启动动画
        loading.startAnimation(rotateAnimation)
    }

    /**
     * Both dimensions are MATCH_PARENT so the overlay covers the whole content area; the view must
     * have no parent when this is called, or addContentView fails.
     */
    fun show() {
        activity.addContentView(
            this,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    fun hideLoading() {
        val loading = findViewById<ImageView>(R.id.roulax_task_detail_loading)
        // The animation is cleared before hiding, so the image does not keep animating once it is
        // gone.
        loading.clearAnimation()
        loading.visibility = View.GONE
    }

    /**
     * card_id is one-based, so position 0 is sent as 1; limittime_type is 0 once SessionManager
     * reports the limit time is over, and 1 otherwise.
     */
    fun trackButtonClick(position: Int, discoveryItem: DiscoveryItem, owConfig: OWConfig) {
        EventTracker.trackEventWithParams(
            "ow_hp_task_dt_botton_click",
            owConfig.unitIdValue,
            owConfig.resourceIdValue,
            mapOf(
                "task_id" to discoveryItem.taskId,
                "offer_id" to discoveryItem.campaignId,
                "card_id" to position + 1,
                "limittime_type" to if (SessionManager.isLimitTimeOver()) 0 else 1,
                "tasktype" to discoveryItem.taskType
            ))
    }

    /**
     * view is this overlay; if it has no parent the call does nothing, and a parent is assumed to
     * be a ViewGroup.
     */
    private fun removeFromParent(view: View, v: View) {

        val parent = view.parent
        parent?.run {
            (this as ViewGroup).removeView(view)
        }
    }

    // Consumes clicks on the background so they don't reach the views underneath
    private fun onBackgroundClick(v: View) {
    }
}
