package com.alrebex.ow.mvp.view.fragment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.TaskEventBean

/**
 * The events of an event task: what to do and the reward each; done ones marked, the first open
 * one in bold.
 */
class EventTaskListAdapter(
    private val mContext: Context, private val mOWConfig: OWConfig
) : RecyclerView.Adapter<TaskStepViewHolder>() {

    /**
     * Empty until setData, so no rows are shown.
     */
    private var mList: List<TaskEventBean> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<TaskEventBean>) {
        mList = list
        // A full refresh is needed because the bold row depends on the whole list.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TaskStepViewHolder.create(parent)

    override fun onBindViewHolder(holder: TaskStepViewHolder, position: Int) {
        val item = mList[position]
        // The list is scanned for every row bound. Items are compared with ==, so any item equal
        // to the first open one is bold too. For example, with done, done, open, open, only row 2
        // is bold.
        holder.bind(mOWConfig, item.describe, item.reward, item.isCompleted, item == mList.firstOrNull { !it.isCompleted })
    }

    override fun getItemCount(): Int = mList.size
}
