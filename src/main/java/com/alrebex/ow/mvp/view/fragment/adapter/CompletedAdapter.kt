/*
 * Binds the rows of finished tasks from an OnGoingBean list: rounded task icon, name, the
 * currency's icon and a reward line. Exposure goes to an ExposureManager that the owner drives.
 * The owner sets the listener through this adapter, calls calculateExposure with its RecyclerView,
 * and cancels pending tasks or, at teardown, everything.
 */
package com.alrebex.ow.mvp.view.fragment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.ow.core.manager.ExposureManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.rcommonlib.ext.loadRounded
import com.bumptech.glide.Glide

/**
 * The completed tasks: icon, name and the reward gained of the total; a row seen for 3 s is exposed.
 */
class CompletedAdapter(
    private val mContext: Context, private val mOWConfig: OWConfig
) : RecyclerView.Adapter<CompletedAdapter.CompletedViewHolder>() {

    /**
     * Replaced whole by setData and never changed here. Binding and exposure both read it.
     */
    private var mList: List<OnGoingBean> = emptyList()

    /**
     * Gets the current list on each calculateExposure call, so exposure judges the rows of the
     * latest setData.
     */
    private val mExposureTaskManager = ExposureManager<OnGoingBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CompletedViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.roulax_wall_item_completed_layout, parent, false)
    )

    override fun onBindViewHolder(holder: CompletedViewHolder, position: Int) {
        val data = mList[position]
        // Read on every bind, so a changed wall setting shows on rows bound after it.
        val vcName = mOWConfig.getSetting()?.vcName ?: ""
        holder.icon.loadRounded(data.taskIcon, 7f)
        holder.title.text = data.taskName
        Glide.with(holder.itemView).load(mOWConfig.getSetting()?.vcIcon ?: "").into(holder.rewardIcon)
        // The arguments fill the string's placeholders in order: gained reward, total reward, then
        // currency name.
        holder.rewardText.text = String.format(
            mContext.getString(R.string.roulax_reward_process), data.gainedReward, data.totalReward, vcName
        )
    }

    override fun getItemCount(): Int = mList.size

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<OnGoingBean>) {
        mList = list
        notifyDataSetChanged()
    }

    fun setOnItemExposureListener(listener: ExposureManager.ExposureListener<OnGoingBean>) {
        mExposureTaskManager.setListener(listener)
    }

    /**
     * Passes mList as it is now, so after setData this needs calling again to judge the new rows.
     */
    fun calculateExposure(recyclerView: RecyclerView) {
        mExposureTaskManager.trackExposure(recyclerView, mList)
    }

    fun cancelExposureTask() {
        mExposureTaskManager.cancelTasks()
    }

    /**
     * Uses cancelAll, unlike cancelExposureTask's cancelTasks; this is the call for teardown.
     */
    fun onDestroy() {
        mExposureTaskManager.cancelAll()
    }

    /**
     * The !! makes a layout missing one of these ids fail when the holder is created, not at bind
     * time.
     */
    class CompletedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.roulax_completed_item_icon)!!
        val title: TextView = view.findViewById(R.id.roulax_completed_item_title)!!
        val rewardIcon: ImageView = view.findViewById(R.id.roulax_completed_item_reward_icon)!!
        val rewardText: TextView = view.findViewById(R.id.roulax_completed_item_reward_text)!!
    }
}
