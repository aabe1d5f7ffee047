/*
 * Binds the FAQ rows of one section from QaBean items that hold their own open state. A tap flips
 * that state, rebinds the row, and tracks the tap when invertCollapse returns true.
 */
package com.alrebex.ow.mvp.view.fragment.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.QaBean
import com.alrebex.ow.track.EventTracker

/**
 * One section of the FAQ: the questions; a tap shows or hides the answer, and opening one is
 * tracked with its section.
 */
class QAAdapter(
    private val activity: Activity, private val owConfig: OWConfig, private val section: String
) : RecyclerView.Adapter<QAAdapter.QAViewHolder>() {

    private var mList: MutableList<QaBean> = mutableListOf()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: MutableList<QaBean>) {
        // Keeps the caller's list itself rather than a copy, so invertCollapse changes the beans
        // the caller holds too.
        mList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = QAViewHolder(
        LayoutInflater.from(activity).inflate(R.layout.roulax_item_qa, parent, false)
    )

    override fun onBindViewHolder(holder: QAViewHolder, position: Int) {
        val item = mList[position]
        holder.question.text = item.question
        holder.answer.text = item.answer
        // collapseStatus true means the answer shows and the expanded arrow is drawn.
        holder.answer.visibility = if (item.collapseStatus) View.VISIBLE else View.GONE
        holder.arrow.setImageResource(if (item.collapseStatus) R.drawable.roulax_icon_expanded else R.drawable.roulax_icon_collapsed)
        // The listener is set again on each bind, so a reused holder always acts on the item it
        // shows now.
        holder.itemView.setOnClickListener {
            if (item.invertCollapse()) {
                EventTracker.trackEventWithParams(
                    "ow_sp_answer_click", owConfig.unitIdValue, owConfig.resourceIdValue,
                    mapOf("section" to section, "card_id" to holder.bindingAdapterPosition + 1)
                )
            }
            // Reads the holder's position at tap time, not the position from binding, since rows
            // may have moved since then.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount(): Int = mList.size

    class QAViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val question: TextView = view.findViewById(R.id.roulax_qa_question)!!
        val answer: TextView = view.findViewById(R.id.roulax_qa_answer)!!
        val arrow: ImageView = view.findViewById(R.id.roulax_qa_arrow)!!
    }
}
