/*
 * Shows a time task's steps through TaskStepViewHolder, with the step to play now in bold. The two
 * setData calls differ only in how that step is found. A list of items uses the first step not yet
 * completed; an ongoing task uses the step after its finished one.
 */
package com.alrebex.ow.mvp.view.fragment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.mvp.model.entity.TaskItemBean

/**
 * The steps of a time task: minutes to play and reward each; an offer's whole list, or a started
 * task's next steps.
 */
class TimeTaskListAdapter(
    private val mContext: Context, private val mOWConfig: OWConfig
) : RecyclerView.Adapter<TaskStepViewHolder>() {

    private var mList: List<TaskItemBean> = emptyList()

    /**
     * Step number, not list position. Rows are compared by item.step.
     */
    private var mCurrentStep = 1

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<TaskItemBean>) {
        mList = list
        // The first open step's number, or -1 when every step is done or the list is empty.
        mCurrentStep = list.firstOrNull { !it.hasCompleted }?.step ?: -1
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(bean: OnGoingBean) {
        mList = bean.getTaskItems()
        // E.g. finishStep 2 makes step 3 the one in bold.
        mCurrentStep = bean.finishStep + 1
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TaskStepViewHolder.create(parent)

    override fun onBindViewHolder(holder: TaskStepViewHolder, position: Int) {
        val item = mList[position]
        // item.process fills the minutes placeholder of roulax_reward_in_mins.
        holder.bind(
            mOWConfig, String.format(mContext.getString(R.string.roulax_reward_in_mins), item.process),
            item.reward, item.hasCompleted, item.step == mCurrentStep
        )
    }

    override fun getItemCount(): Int = mList.size
}
