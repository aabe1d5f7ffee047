/*
 * A bubble that explains a task status, placed above or below an anchor y and removed by any touch
 * on its background. Status 2 picks the "available" text, and any other value picks the "pending"
 * text.
 */
package com.alrebex.ow.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alrebex.open.R
import com.alrebex.rcommonlib.utils.DensityUtils
import com.alrebex.rcommonlib.utils.RXLogUtil

@SuppressLint("ClickableViewAccessibility", "ViewConstructor")
internal class TaskStatusQuesView(
	context: Context,
	mTop: Int,
	mStatus: Int
) : ConstraintLayout(context) {
	
	private fun dismiss() {
		try {
			if (parent != null) {
				(parent as ViewGroup).removeView(this)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
	
	init {
		View.inflate(context, R.layout.roulax_wall_layout_task_status_ques, this)
		
		val contentView = findViewById<TextView>(R.id.roulax_wall_task_status_ques_content)
		val margin = DensityUtils.dpToPx(context, 12f)
		
		// is top or down
		val isTop = (resources.displayMetrics.heightPixels / 2) < mTop
		
		
		RXLogUtil.d("is top $isTop, $mTop")
		if (isTop) {
			contentView.setBackgroundResource(R.drawable.roulax_wall_img_bg_task_status_down)
			// The content height is 0 until layout, so placing the bubble above the anchor (mTop
			// minus height minus 12dp) waits for a posted pass.
			contentView.post {
				contentView.y = (mTop - contentView.height - margin).toFloat()
			}
		} else {
			contentView.y = (mTop + margin).toFloat()
		}
		
		// consume clicks on the content itself
		contentView.setOnClickListener {
		
		}
		
		contentView.text = if (mStatus == 2) {
			resources.getString(R.string.roulax_content_available)
		} else {
			resources.getString(R.string.roulax_content_pending)
		}
		
		findViewById<View>(R.id.roulax_wall_task_status_ques_bg).setOnTouchListener { _, _ ->
			RXLogUtil.d("task status view on touch")
			dismiss()
			// Returning true consumes the touch so it does not reach views underneath.
			true
		}
	}
}
