/*
 * Binds a list of OnGoingBean offers into expandable RecyclerView cards. Each card shows a header
 * with icon, title and reward total, a nested task list, the current step's reward, a status label
 * and a countdown lock. Each bind picks one of four visibility layouts from the bean's active flag
 * and from whether taskAvailableTime is positive, and routes clicks back to the host through the
 * listener fields. One CountDownTimer serves the whole adapter: a bind of an available time task
 * (taskType 1) starts it, each tick rewrites updateTime on all such beans and refreshes their
 * rows, and at zero it unlocks them and calls the countdown listener. setData replaces the list
 * and drops the timer so the next bind starts a fresh one; onDestroy cancels it along with the
 * exposure tracker.
 */
package com.alrebex.ow.mvp.view.fragment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.ow.core.manager.ExposureManager
import com.alrebex.ow.core.manager.SessionManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.widget.CustomStyleTextView
import com.alrebex.rcommonlib.utils.DensityUtils
import com.alrebex.rcommonlib.ext.loadRounded
import com.bumptech.glide.Glide
import com.alrebex.rcommonlib.tools.AsyncExecutor

/**
 * mOWConfig supplies the virtual currency icon and name shown on every row and the pendingShow
 * setting that decides whether status labels appear.
 */
class OnGoingAdapter(
    private val mContext: Context, private val mOWConfig: OWConfig
) : RecyclerView.Adapter<OnGoingAdapter.OnGoingItemViewHolder>() {

    /**
     * Stays null until setData is called; while it is null, getItemCount reports 0 and binds do
     * nothing.
     */
    private var mOnGoingBeanList: List<OnGoingBean>? = null
    private var mOnItemClickListener: ((Int, OnGoingBean, ClickAction) -> Unit)? = null
    /**
     * A single timer for all rows, not one per row; a non-null value is what stops later binds
     * from starting another.
     */
    private var mCountdownTimer: CountDownTimer? = null
    private var mCountdownListener: (() -> Unit)? = null
    private var mOnTaskTimeLockClickListener: ((Int, OnGoingBean) -> Unit)? = null
    /**
     * Receives the status label's vertical center in window coordinates and the bean's
     * offerStatus.
     */
    var mOnClickQues: ((Int, Int) -> Unit)? = null

    /**
     * Reporting is switched off when the manager is built; calculateExposure still feeds it the
     * list and the listener set through setOnItemExposureListener.
     */
    private val mExposureTaskManager = ExposureManager<OnGoingBean>().apply {
        setReportEnabled(false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: OnGoingItemViewHolder, position: Int) {
        mOnGoingBeanList?.let { list ->
            val data = list[position]

            // The bottom margin separates the cards: with 4 items, positions 0 to 2 get 15dp and
            // position 3, the last, gets 5dp; the sides get 1dp each.
            val layoutParams = holder.mRootView.layoutParams as RecyclerView.LayoutParams
            layoutParams.setMargins(
                DensityUtils.dpToPx(mContext, 1f),
                0,
                DensityUtils.dpToPx(mContext, 1f),
                DensityUtils.dpToPx(mContext, if (position != list.size - 1) 15f else 5f)
            )
            holder.mRootView.layoutParams = layoutParams
            // An active bean maps to 0 (collapsed) and an inactive one to 2 (expanded);
            // changeCollapsed then ORs in the lock bit.
            val result = if (data.active) {
                0
            } else {
                2
            }
            changeCollapsed(holder, result, data)

            holder.mOfferIconView?.loadRounded(data.taskIcon, 7f)
            holder.mOfferTitleView?.text = data.taskName
            holder.mRewardIconView?.let {
                Glide.with(holder.mRootView)
                    .load(mOWConfig.getSetting()?.vcIcon ?: "").into(it)
            }
            // Before the reward is claimable the text shows only the total ("up to"); afterwards
            // it shows gained against total, both with the currency name.
            holder.mRewardTextView?.text = if (!data.isClaimable()) {
                String.format(
                    mContext.getString(R.string.roulax_up_to), data.totalReward, mOWConfig.getSetting()?.vcName ?: ""
                )
            } else {
                String.format(
                    mContext.getString(R.string.roulax_reward_process),
                    data.gainedReward,
                    data.totalReward,
                    mOWConfig.getSetting()?.vcName ?: ""
                )
            }

            holder.mTaskRecyclerView?.let {
                it.isFocusableInTouchMode = false

                // Time tasks (taskType 1) get an adapter fed with data.copy(); every other type
                // gets one fed with the bean's event list. A new adapter is built on every bind.
                val mTaskListAdapter = if (data.taskType == 1) {
                    TimeTaskListAdapter(mContext, mOWConfig).apply {
                        setData(data.copy())
                    }
                } else {
                    EventTaskListAdapter(mContext, mOWConfig).apply {
                        setData(data.taskEventList)
                    }
                }
                it.adapter = mTaskListAdapter
            }
            // invertActive flips the bean's flag and returns the new value. A true result means
            // the card is now collapsed, so COLLAPSE is reported and layout state 0 is applied; a
            // false result reports EXPAND and applies state 2.
            holder.mHeaderContainer?.setOnClickListener {
                val newActiveState = data.invertActive()
                // Position is the one captured at bind time, and the bean is read from the current
                // list when the click happens.
                mOnItemClickListener?.invoke(
                    position,
                    mOnGoingBeanList!![position],
                    if (newActiveState) ClickAction.COLLAPSE else ClickAction.EXPAND
                )
                changeCollapsed(holder, if (newActiveState) 0 else 2, data)
            }
            holder.mPerMinRewardIconView?.let {
                Glide.with(holder.mRootView)
                    .load(mOWConfig.getSetting()?.vcIcon ?: "").into(it)
            }
            // Time tasks show the current task's reward and event tasks show the pending event's.
            // The nullable value is turned into a string, and the same string is the argument to
            // the bold and size styling calls.
            val reward = if (data.taskType == 1) {
                data.findCurrentTask()?.reward
            } else {
                data.findPendingEvent()?.reward
            }.toString()
            holder.mPerMinRewardNumView?.setContent("$reward ${mOWConfig.getSetting()?.vcName}")
                ?.applyBoldStyle(reward)?.applySizeStyle(
                    sizeContent = reward,
                    largeSpSize = 18,
                    needCenterAlignment = false,
                    smallSpSize = 10
                )?.render()
            // Time tasks show the current task's process count in the minutes template, with 0
            // when there is no current task; event tasks show the pending event's description or
            // an empty string.
            holder.mPerMinRewardTypeView?.text = if (data.taskType == 1) {
                String.format(
                    mContext.getString(R.string.roulax_reward_in_mins), data.findCurrentTask()?.process ?: 0
                )
            } else {
                data.findPendingEvent()?.describe ?: ""
            }
            holder.mPlayButton?.setOnClickListener {
                mOnItemClickListener?.invoke(
                    position,
                    mOnGoingBeanList!![position],
                    ClickAction.SMALL_BUTTON
                )
            }
            holder.mBigPlayButton?.setOnClickListener {
                mOnItemClickListener?.invoke(
                    position,
                    mOnGoingBeanList!![position],
                    ClickAction.BIG_BUTTON
                )
            }
            // The lock layer's click passes the bean captured at bind time, unlike the play
            // buttons, which read it from the list at click time.
            holder.mBigCountdownLockLayer?.setOnClickListener {
                mOnTaskTimeLockClickListener?.invoke(position, data)
            }
            // updateTime is rewritten by updateCountdownText on each tick, and the row refresh
            // that follows reformats it here.
            holder.mBigCountdownLockText?.text = formatCountdownText(data.updateTime)
            // 🔥 任务状态显示逻辑
            handleTaskStatus(holder, data)
            // 启动倒计时
            if (mCountdownTimer == null && data.taskType == 1 && data.isAvailableNow()) {
                // After the first qualifying bind the field is non-null, so later binds skip this.
                // setData, onDestroy and the timer's onFinish clear the field, and a later bind
                // can then start a new timer.
                startCountdownTimer()
            }
        }
    }

    /**
     * 🔥 处理任务状态显示
     */
    private fun handleTaskStatus(holder: OnGoingItemViewHolder, data: OnGoingBean) {
        // Rows whose layout lacks the status container skip all status handling.
        if (holder.mTaskStatusLay == null) return
        // 优先判断是否需要隐藏状态标签
        if (mOWConfig.getSetting() != null && mOWConfig.getSetting()!!.pendingShow == 2) {
            // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
            // when pendingShow is 2.
            holder.mTaskStatusLay?.visibility = View.INVISIBLE
            return
        }

        holder.mTaskStatusLay?.visibility = View.VISIBLE

        // Only offerStatus 2 counts as available; every other value gets the pending background
        // and text.
        val isAvailable = data.offerStatus == 2

        holder.mTaskStatusLay?.setBackgroundResource(
            if (isAvailable) R.drawable.roulax_bg_wall_task_status_available
            else R.drawable.roulax_bg_wall_task_status_pending
        )

        holder.mTaskStatus?.text = mContext.getString(
            if (isAvailable) R.string.roulax_available
            else R.string.roulax_pending
        )

        holder.mTaskStatusLay?.setOnClickListener {
            val location = IntArray(2)
            it.getLocationInWindow(location)
            // Takes the label's top in window coordinates plus half its height: a label at y 400
            // with height 60 reports 430.
            val centerYInWindow = location[1] + it.height / 2
            mOnClickQues?.invoke(centerYInWindow, data.offerStatus)
        }
    }

    override fun getItemCount(): Int {
        return mOnGoingBeanList?.size ?: 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): OnGoingItemViewHolder {
        return OnGoingItemViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.roulax_wall_item_ongoing_layout, parent, false)
        )
    }

    /**
     * Receives the bind-time position, the bean and which control was used: the header, the small
     * button or the big button.
     */
    fun setOnItemClickListener(pListener: (pPosition: Int, data: OnGoingBean, action: ClickAction) -> Unit) {
        mOnItemClickListener = pListener
    }

    fun setOnItemExposureListener(listener: ExposureManager.ExposureListener<OnGoingBean>) {
        mExposureTaskManager.setListener(listener)
    }

    fun setTaskTimeLockClickListener(onTaskTimeLockClickListener: ((pPosition: Int, data: OnGoingBean) -> Unit)) {
        mOnTaskTimeLockClickListener = onTaskTimeLockClickListener
    }

    fun setCountdownListener(countdownListener: (() -> Unit)) {
        this.mCountdownListener = countdownListener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(pOnGoingBeanList: List<OnGoingBean>) {
        this.mOnGoingBeanList = pOnGoingBeanList
        // 清理倒计时
        mCountdownTimer?.cancel()
        mCountdownTimer = null
        // The refresh is posted through AsyncExecutor.runOnUi, so setData can be called from any
        // thread.
        AsyncExecutor.runOnUi {
            notifyDataSetChanged()
        }
    }

    fun cancelExposureTask() {
        mExposureTaskManager.cancelTasks()
    }

    fun calculateExposure(recyclerView: RecyclerView) {
        mOnGoingBeanList?.let {
            mExposureTaskManager.trackExposure(recyclerView, it)
        }
    }

    /**
     * Releases the exposure tracker and cancels the countdown timer.
     */
    fun onDestroy() {
        mExposureTaskManager.cancelAll()
        mCountdownTimer?.cancel()
        mCountdownTimer = null
    }

    // 启动倒计时
    private fun startCountdownTimer() {
        // The timeout in seconds is scaled to milliseconds, and the timer ticks once per second.
        val totalMillis: Long = SessionManager.UsageAccessChecker.timeoutSeconds() * 1000
        mCountdownTimer = object : CountDownTimer(totalMillis, 1000) {
            var remainingSeconds = 0L
            override fun onTick(millisUntilFinished: Long) {
                val secondsLeft = millisUntilFinished / 1000
                // Keeps the last tick's value so onFinish can tell whether zero was already
                // delivered.
                remainingSeconds = secondsLeft
                updateCountdownText(secondsLeft)
            }

            override fun onFinish() {
                // Cleared before the final update, so a bind triggered by that update may start a
                // new timer.
                mCountdownTimer = null
                // onTick does not always reach 0 before finish, so zero is pushed here only when
                // the last recorded tick was not zero.
                if (remainingSeconds != 0L) {
                    updateCountdownText(0)
                }
            }
        }
        mCountdownTimer?.start()
    }

    private fun updateCountdownText(seconds: Long) {
        // Timer callbacks go through runOnUi before the beans are changed and rows are refreshed.
        AsyncExecutor.runOnUi {
            if (mOnGoingBeanList == null) return@runOnUi
            mOnGoingBeanList?.forEachIndexed { index, onGoingBean ->
                if (onGoingBean.taskType == 1 && onGoingBean.isAvailableNow()) {
                    if (seconds == 0L) {
                        // A positive taskAvailableTime makes changeCollapsed clear the lock bit on
                        // the next bind, moving the row from state 1 or 3 to 0 or 2.
                        mOnGoingBeanList!![index].taskAvailableTime = 1L
                    }
                    mOnGoingBeanList!![index].updateTime = seconds
                    notifyItemChanged(index)
                }
            }
            // The listener fires once per zero update, after all rows have been changed.
            if (seconds == 0L) {
                mCountdownListener?.invoke()
            }
        }

    }

    /**
     * Splits seconds into days, hours, minutes and seconds: 90061 gives 1 day, 3661 left, then 1
     * hour, 61 left, then 1 minute and 1 second, so "1D 1H 1M 1S".
     */
    private fun formatCountdownText(countdownSeconds: Long): String {
        // 显示位：天、小时、分钟、秒
        val days = countdownSeconds / (24 * 3600)
        val remainingAfterDays = countdownSeconds % (24 * 3600)
        val hours = remainingAfterDays / 3600
        val remainingAfterHours = remainingAfterDays % 3600
        val minutes = remainingAfterHours / 60
        val seconds = remainingAfterHours % 60

        return "${days}D ${hours}H ${minutes}M ${seconds}S"
    }

    private fun changeCollapsed(holder: OnGoingItemViewHolder, state: Int, data: OnGoingBean) {
        var result = state
        // Bit 1 is set when taskAvailableTime is 0 or less, so each base state gains a locked
        // variant: 0 becomes 1 and 2 becomes 3.
        result = result or if (data.taskAvailableTime > 0) 0 else 1
        when (result) {
            // Collapsed and unlocked: only the small play button shows.
            0 -> {
                holder.mCollapseMiddleGroup?.visibility = View.GONE
                holder.mCollapseArrowView?.setImageResource(R.drawable.roulax_icon_collapsed)
                holder.mBigPlayButton?.visibility = View.GONE
                holder.mBigCountdownLockLayer?.visibility = View.GONE
                holder.mPlayButton?.visibility = View.VISIBLE
            }

            // Collapsed and locked: the lock layer replaces the small button, which stays
            // INVISIBLE so the header keeps its layout.
            1 -> {
                holder.mCollapseMiddleGroup?.visibility = View.GONE
                holder.mCollapseArrowView?.setImageResource(R.drawable.roulax_icon_collapsed)
                holder.mBigPlayButton?.visibility = View.GONE
                holder.mBigCountdownLockLayer?.visibility = View.VISIBLE
                holder.mPlayButton?.visibility = View.INVISIBLE
            }

            // Expanded and unlocked: the middle group and the big play button show.
            2 -> {
                holder.mCollapseMiddleGroup?.visibility = View.VISIBLE
                holder.mCollapseArrowView?.setImageResource(R.drawable.roulax_icon_expanded)
                holder.mBigPlayButton?.visibility = View.VISIBLE
                holder.mBigCountdownLockLayer?.visibility = View.GONE
                holder.mPlayButton?.visibility = View.INVISIBLE
            }

            // Expanded and locked: the middle group shows, but the lock layer takes the place of
            // the big play button.
            3 -> {
                holder.mCollapseMiddleGroup?.visibility = View.VISIBLE
                holder.mCollapseArrowView?.setImageResource(R.drawable.roulax_icon_expanded)
                holder.mBigPlayButton?.visibility = View.GONE
                holder.mBigCountdownLockLayer?.visibility = View.VISIBLE
                holder.mPlayButton?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Every view is looked up once per holder and may be null when the layout lacks that id, so
     * each bind step uses safe calls and skips missing views.
     */
    class OnGoingItemViewHolder(val mRootView: View) : RecyclerView.ViewHolder(mRootView) {
        val mOfferIconView: ImageView? =
            mRootView.findViewById(R.id.roulax_ongoing_item_icon)
        val mOfferTitleView: TextView? =
            mRootView.findViewById(R.id.roulax_ongoing_item_title)
        val mRewardIconView: ImageView? =
            mRootView.findViewById(R.id.roulax_ongoing_item_reward_icon)
        val mRewardTextView: TextView? =
            mRootView.findViewById(R.id.roulax_ongoing_item_reward_text)
        val mTaskRecyclerView: RecyclerView? =
            mRootView.findViewById(R.id.roulax_ongoing_item_task_rv)
        val mHeaderContainer: ViewGroup? =
            mRootView.findViewById(R.id.roulax_ongoing_item_header_container)
        val mPerMinRewardIconView: ImageView? =
            mRootView.findViewById(R.id.roulax_item_currtask_reward_per_min_icon)
        val mPerMinRewardNumView: CustomStyleTextView? =
            mRootView.findViewById(R.id.roulax_item_currtask_reward_per_min_num)
        val mPerMinRewardTypeView: TextView? =
            mRootView.findViewById(R.id.roulax_item_currtask_reward_per_min_type)
        val mCollapseMiddleGroup: Group? =
            mRootView.findViewById(R.id.roulax_ongoing_item_expand_group)
        val mPlayButton: View? =
            mRootView.findViewById(R.id.roulax_ongoing_item_reward_per_min)
        val mBigPlayButton: TextView? =
            mRootView.findViewById(R.id.roulax_ongoing_item_reward_play_btn_big)
        val mBigCountdownLockLayer: ViewGroup? =
            mRootView.findViewById(R.id.roulax_ongoing_item_big_lock)
        val mBigCountdownLockText: TextView? =
            mRootView.findViewById(R.id.roulax_ongoing_item_big_lock_countdown)
        val mCollapseArrowView: ImageView? =
            mRootView.findViewById(R.id.roulax_ongoing_item_arrow)
        val mTaskStatusLay: View? =
            mRootView.findViewById(R.id.roulax_ongoing_item_task_status_container)
        val mTaskStatus: TextView? =
            mRootView.findViewById(R.id.roulax_task_status)
    }

    /**
     * SMALL_BUTTON and BIG_BUTTON come from the two play buttons; EXPAND and COLLAPSE come from
     * the header and name the state the card moves into.
     */
    enum class ClickAction {
        SMALL_BUTTON, BIG_BUTTON, EXPAND, COLLAPSE
    }
}
