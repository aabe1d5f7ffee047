package com.alrebex.ow.mvp.view.fragment.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.ow.entity.OWConfig
import com.bumptech.glide.Glide

/**
 * One step of a task's step list (row roulax_item_task_step): what it asks, its reward in the
 * wall's currency, a done mark once reached, the step to play now in bold.
 */
class TaskStepViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val desc: TextView = view.findViewById(R.id.roulax_task_step_desc)!!
    private val vcIcon: ImageView = view.findViewById(R.id.roulax_task_step_vcicon)!!
    private val reward: TextView = view.findViewById(R.id.roulax_task_step_reward)!!
    private val done: ImageView = view.findViewById(R.id.roulax_task_step_done)!!

    fun bind(config: OWConfig, text: String, rewardValue: Int, completed: Boolean, current: Boolean) {
        desc.text = text
        // Set both ways because holders are recycled, and a row that was bold must be reset.
        desc.typeface = if (current) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        reward.text = rewardValue.toString()
        // Glide.with on the item view replaces any earlier request into vcIcon, so a recycled row
        // does not show a stale icon.
        Glide.with(itemView).load(config.getSetting()?.vcIcon ?: "").into(vcIcon)
        // INVISIBLE rather than GONE keeps the mark's space, so the row layout stays the same
        // whether or not the step is done.
        done.visibility = if (completed) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        fun create(parent: ViewGroup) = TaskStepViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.roulax_item_task_step, parent, false)
        )
    }
}
