/*
 * Shows a list of DiscoveryItem entries in a RecyclerView, picking one of two row layouts per item
 * from its taskType and filling each row with Glide images, reward texts and currency details from
 * the OWConfig. Data enters through setData, which swaps in the caller's list, or addData, which
 * appends to it; both lock on the adapter and notify RecyclerView, which then calls
 * onCreateViewHolder and onBindViewHolder. Taps on a row's play or detail button go, with the
 * row's current position and item, to lambdas the host registers. Exposure tracking is delegated
 * to a lazily built ExposureManager that reads the same list and the RecyclerView passed in. The
 * host shows or hides a per-row loading animation through showPlayLoading and closePlayLoading.
 */
package com.alrebex.ow.mvp.view.fragment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.ow.core.manager.ExposureManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.DiscoveryItem
import com.alrebex.ow.tools.DebouncedClickListener
import com.alrebex.ow.widget.CustomStyleTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.alrebex.rcommonlib.utils.DensityUtils

/**
 * owConfig supplies the currency icon and name for both layouts; recyclerView is used only when
 * handing the list to exposure tracking.
 */
class DiscoveryRecycleViewAdapter(
    private val owConfig: OWConfig,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until data arrives; setData replaces this reference with
     * the caller's list instead of copying it, so that list and this adapter share one object.
     */
    private var listData: MutableList<DiscoveryItem> = arrayListOf()

    /**
     * Built on first access, so it is created only once the host calls one of the exposure
     * methods.
     */
    private val mExposureTaskManager by lazy { ExposureManager<DiscoveryItem>() }

    /**
     * Receives the adapter position and the item at that position when a row's play button is
     * tapped; while it is null, taps do nothing.
     */
    private var onItemPlayNowClickListener: ((Int, DiscoveryItem) -> Unit)? = null

    /**
     * Same contract as the play listener, but for the detail button.
     */
    private var onItemToDetailClickListener: ((Int, DiscoveryItem) -> Unit)? = null

    /**
     * Row click handlers read this field at click time, so a listener set after rows were bound
     * still takes effect.
     */
    fun setOnItemPlayNowClickListener(listener: (Int, DiscoveryItem) -> Unit) {
        onItemPlayNowClickListener = listener
    }

    fun setOnItemToDetailClickListener(listener: (Int, DiscoveryItem) -> Unit) {
        onItemToDetailClickListener = listener
    }

    /**
     * Holder for the layout built for viewType 1 and for any unknown view type; its views are
     * looked up once here and reused on every rebind.
     */
    class DiscoveryTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentImage: ImageView =
            itemView.findViewById(R.id.roulax_discovery_item_img) // 内容图片
        var title: TextView = itemView.findViewById(R.id.roulax_discovery_item_name) // 内容名
        var totalRewardIcon: ImageView =
            itemView.findViewById(R.id.roulax_discovery_item_totalreward_icon) // 奖励图标
        var totalRewardText: CustomStyleTextView =
            itemView.findViewById(R.id.roulax_discovery_item_totalreward_text) // 奖励提示语
        var desc: TextView = itemView.findViewById(R.id.roulax_discovery_item_desc) // 描述
        var currStepRewardIcon: ImageView =
            itemView.findViewById(R.id.roulax_item_currtask_reward_per_min_icon) // 当前能获得的奖励图标
        var currStepRewardValueText: CustomStyleTextView =
            itemView.findViewById(R.id.roulax_item_currtask_reward_per_min_num) // 当前奖励值(倍数 或 数量)
        var currStepDescText: TextView =
            itemView.findViewById(R.id.roulax_item_currtask_reward_per_min_type) // 当前奖励说明文本
        var playNameText: TextView =
            itemView.findViewById(R.id.roulax_item_currtask_playnow)        // 开始游玩文本(btn)
        var playButton: View =
            itemView.findViewById(R.id.roulax_discovery_task_reward) // 开始游玩(btn)
        var playLoading: ImageView =
            itemView.findViewById(R.id.roulax_item_currtask_loading)
        var toDetailButton: ImageView =
            itemView.findViewById(R.id.roulax_discovery_item_todetail)
    }

    /**
     * Holder for viewType 2; unlike the time holder, it shows the currency name and the amounts in
     * separate plain text views instead of one styled text.
     */
    class DiscoveryEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentImage: ImageView =
            itemView.findViewById(R.id.roulax_discovery_item_img) // 内容图片
        var title: TextView = itemView.findViewById(R.id.roulax_discovery_item_name_tv) // 内容名
        var totalRewardIcon: ImageView =
            itemView.findViewById(R.id.roulax_discovery_item_coin_iv_2) // 奖励图标
        var totalRewardType: TextView = itemView.findViewById(R.id.roulax_discovery_item_type_tv_1)
        var totalRewardNum: TextView = itemView.findViewById(R.id.roulax_discovery_item_totalreward_tv)
        var desc: TextView = itemView.findViewById(R.id.roulax_discovery_item_desc_tv) // 描述
        var currStepRewardIcon: ImageView =
            itemView.findViewById(R.id.roulax_discovery_item_coin_iv_1) // 当前能获得的奖励图标
        var currStepRewardType: TextView = itemView.findViewById(R.id.roulax_discovery_item_type_tv_2) // 当前奖励货币名称
        var currStepRewardNum: TextView = itemView.findViewById(R.id.roulax_discovery_item_per_min_tv) // 当前奖励值
        var currStepDescText: TextView =
            itemView.findViewById(R.id.roulax_discovery_item_task_desc_tv)        // 当前奖励说明文本
        var playButton: View =
            itemView.findViewById(R.id.roulax_discovery_item_btn) // 开始游玩(btn)
        var playLoading: ImageView =
            itemView.findViewById(R.id.roulax_item_currtask_loading)
        var toDetailButton: ImageView =
            itemView.findViewById(R.id.roulax_discovery_item_todetail)
    }

    /**
     * taskType serves directly as the view type, so it decides which holder onCreateViewHolder
     * builds and which bind method runs.
     */
    override fun getItemViewType(position: Int): Int {
        return listData[position].taskType
    }

    /**
     * Click handlers read the holder's position at click time, so a tap after setData and before
     * the rebind is ignored rather than given another item.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item = listData[position]
        val context = viewHolder.itemView.context
        // onCreateViewHolder only ever returns these two holder types, so one of the two branches
        // is taken.
        if (viewHolder is DiscoveryTimeViewHolder) {
            bindTimeViewHolder(context, item, position, viewHolder)
        } else if (viewHolder is DiscoveryEventViewHolder) {
            bindEventViewHolder(context, item, position, viewHolder)
        }
    }

    /**
     * Fills a time-layout row in order: content image, title, currency icons and total-reward
     * text, description, the first step from taskList, then the two click handlers.
     */
    private fun bindTimeViewHolder(
        context: Context,
        data: DiscoveryItem,
        position: Int,
        viewHolder: DiscoveryTimeViewHolder
    ) {
        Glide.with(context)
            .load(data.imageUrl)
            .into(viewHolder.contentImage)

        viewHolder.title.text = data.title

        // The same currency icon goes to both the total-reward and the current-step icon views.
        val currencyConfig = owConfig.owSetting
        if (currencyConfig != null) {
            Glide.with(context)
                .load(currencyConfig.vcIcon)
                .into(viewHolder.totalRewardIcon)

            Glide.with(context)
                .load(currencyConfig.vcIcon)
                .into(viewHolder.currStepRewardIcon)

            val upToStr = context.getString(R.string.roulax_up_to)

            // The format resource is filled with the total reward and then the currency name; the
            // reward's digits, found by their string form, get bold and size styling, and render
            // applies those styles.
            viewHolder.totalRewardText.setContent(
                String.format(
                    upToStr,
                    data.totalReward,
                    currencyConfig.vcName
                )
            )
                .applyBoldStyle(data.totalReward.toString())
                .applySizeStyle(
                    data.totalReward.toString(),
                    15,
                    true,
                    11
                )
                .render()
        }


        viewHolder.desc.text = data.body

        // Only the first entry of timeTaskList is shown as the current step; when the list is
        // empty the step views are cleared.
        if (data.taskList.size > 0) {
            val currentItem = data.taskList[0]
            // Content joins the step reward and the currency name with a space, so reward 50 with
            // currency name Coins gives "50 Coins", and the styling is aimed at the "50" part.
            viewHolder.currStepRewardValueText
                .setContent("${currentItem.reward} ${owConfig.owSetting?.vcName}")
                .applyBoldStyle(currentItem.reward.toString())
                .applySizeStyle(
                    currentItem.reward.toString(),
                    20, false, 12
                )
                .render()

            val rewardStr = context.getString(R.string.roulax_reward_in_mins)

            // The step's process value fills the single argument of the roulax_reward_in_mins
            // format resource.
            viewHolder.currStepDescText.text = String.format(
                rewardStr,
                currentItem.process
            )
        } else {
            viewHolder.currStepRewardValueText.text = ""
            viewHolder.currStepDescText.text = ""
        }

        // The position is read when the tap happens, not taken from the position parameter, so a
        // row that moved since binding reports its current index and the listData lookup matches
        // it.
        viewHolder.playButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                val posi = viewHolder.bindingAdapterPosition
                if (posi != RecyclerView.NO_POSITION) onItemPlayNowClickListener?.invoke(posi, listData[posi])
            }
        })

        // Mirrors the play button but calls the detail lambda.
        viewHolder.toDetailButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                val posi = viewHolder.bindingAdapterPosition
                if (posi != RecyclerView.NO_POSITION) onItemToDetailClickListener?.invoke(posi, listData[posi])
            }
        })
    }

    /**
     * Fills an event-layout row with the same item data, but uses a cropped image with rounded top
     * corners, split currency and amount views, and taskEventList in place of taskList.
     */
    private fun bindEventViewHolder(
        context: Context,
        data: DiscoveryItem,
        position: Int,
        viewHolder: DiscoveryEventViewHolder
    ) {

        // 15 dp is converted to pixels so the corner radius looks the same on every screen
        // density.
        val radius = DensityUtils.dpToPx(context, 15f).toFloat()

        // 仅顶部两个角为圆角
        val cornerTransform = GranularRoundedCorners(
            radius,
            radius,
            0f,
            0f
        )

        // CenterCrop runs before the corner transform, so the corners are cut on the cropped image
        // that fills the view.
        Glide.with(context)
            .load(data.imageUrl)
            .apply(RequestOptions().transform(CenterCrop(), cornerTransform))
            .into(viewHolder.contentImage)

        viewHolder.title.text = data.title

        val currencyConfig = owConfig.owSetting
        if (currencyConfig != null) {
            Glide.with(context)
                .load(currencyConfig.vcIcon)
                .into(viewHolder.totalRewardIcon)

            Glide.with(context)
                .load(currencyConfig.vcIcon)
                .into(viewHolder.currStepRewardIcon)

            // The currency name is shown as plain text beside both the total amount and the step
            // amount.
            viewHolder.totalRewardType.text = currencyConfig.vcName
            viewHolder.currStepRewardType.text = currencyConfig.vcName
        }

        viewHolder.desc.text = data.body

        // Only the first event in taskEventList supplies the step description and the step reward.
        if (data.taskEventList.size > 0) {
            val currentItem = data.taskEventList[0]
            viewHolder.currStepDescText.text = currentItem.describe
            viewHolder.currStepRewardNum.text = currentItem.reward.toString()
        }

        // The total reward is shown as a bare number with no format resource, unlike the time row.
        viewHolder.totalRewardNum.text = data.totalReward.toString()

        viewHolder.playButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                val posi = viewHolder.bindingAdapterPosition
                if (posi != RecyclerView.NO_POSITION) onItemPlayNowClickListener?.invoke(posi, listData[posi])
            }
        })

        viewHolder.toDetailButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                val posi = viewHolder.bindingAdapterPosition
                if (posi != RecyclerView.NO_POSITION) onItemToDetailClickListener?.invoke(posi, listData[posi])
            }
        })
    }

    /**
     * Builds a row without attaching it, since RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType 1 gives the time layout and 2 the event layout; any other value, such as 0 or
        // 3, falls back to the time layout, so an unexpected taskType still renders.
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.roulax_layout_item_discovery, viewGroup, false)
                DiscoveryTimeViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.roulax_layout_item_discovery_event, viewGroup, false)
                DiscoveryEventViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.roulax_layout_item_discovery, viewGroup, false)
                DiscoveryTimeViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int = listData.size

    /**
     * Returns the live list without taking the lock used by setData and addData; a caller who
     * edits it directly must also issue the matching notify call.
     */
    val data: MutableList<DiscoveryItem>
        get() {
            return listData
        }

    /**
     * Locks on the adapter so it cannot interleave with addData; notifyDataSetChanged rebinds
     * every visible row because no per-item difference is computed.
     */
    fun setData(data: MutableList<DiscoveryItem>) {
        synchronized(this) {
            this.listData = data
            notifyDataSetChanged()
        }
    }

    /**
     * Appends to whatever list is current, which after setData is the caller's own list, so that
     * list grows as well.
     */
    fun addData(data: List<DiscoveryItem>) {
        synchronized(this) {
            val oldSize = listData.size
            this.listData.addAll(data)
            // The new rows are reported as inserted, and the range notice then covers oldSize
            // until oldSize + data.size; adding 3 items to 5 inserts and marks 5..7.
            notifyItemRangeInserted(oldSize, data.size)
            notifyItemRangeChanged(oldSize, data.size)
        }
    }

    /**
     * Replaces the listener on the exposure manager, creating the manager if it does not exist
     * yet.
     */
    fun setOnItemExposureListener(listener: ExposureManager.ExposureListener<DiscoveryItem>) {
        mExposureTaskManager.setListener(listener)
    }

    /**
     * Hands the RecyclerView and the whole current list to the manager.
     */
    fun calculateExposure() {
        mExposureTaskManager.trackExposure(recyclerView, listData)
    }

    /**
     * Passes through to the manager's cancelTasks.
     */
    fun cancelExposureTask() {
        mExposureTaskManager.cancelTasks()
    }

    /**
     * Passes through to the manager's resetExposure.
     */
    fun reCalculateExposure() {
        mExposureTaskManager.resetExposure()
    }

    /**
     * The host's teardown hook; it passes through to the manager's cancelAll.
     */
    fun onDestroy() {
        mExposureTaskManager.cancelAll()
    }

    /**
     * Makes the holder's loading image visible and starts a freshly loaded animation on each call,
     * with a linear interpolator so it runs at a constant rate; other holder types are ignored.
     * The two branches repeat the same steps because the holder classes share no common type that
     * exposes playLoading.
     */
    fun showPlayLoading(context: Context, viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is DiscoveryTimeViewHolder) {
            with(viewHolder.playLoading) {
                visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(context, R.anim.roulax_wall_loading_temp1)
                animation.interpolator = LinearInterpolator() //设置插值器
                startAnimation(animation)
            }
        }

        if (viewHolder is DiscoveryEventViewHolder) {
            with(viewHolder.playLoading) {
                visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(context, R.anim.roulax_wall_loading_temp1)
                animation.interpolator = LinearInterpolator() //设置插值器
                startAnimation(animation)
            }
        }
    }

    /**
     * The animation is cleared before the view is set to GONE, so nothing keeps running on the
     * hidden view; other holder types are ignored.
     */
    fun closePlayLoading(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is DiscoveryTimeViewHolder) {
            with(viewHolder.playLoading) {
                clearAnimation()
                visibility = View.GONE
            }
        }

        if (viewHolder is DiscoveryEventViewHolder) {
            with(viewHolder.playLoading) {
                clearAnimation()
                visibility = View.GONE
            }
        }
    }
}
