/*
 * Lays a full-screen view from the "roulax_dialog_cheating" layout over an activity's content and
 * later removes it. show stores the view so that dismiss can detach it. The confirm button only
 * runs the callback, so the caller must call dismiss itself.
 */
package com.alrebex.ow.widget

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrebex.open.R
import com.alrebex.rcommonlib.utils.ResourceHelper

internal class CheatDialog {
	
	private var view: View? = null
	
	fun show(activity: Activity, confirmCall: () -> Unit) {
		view = LayoutInflater.from(activity).inflate(
			ResourceHelper.getLayoutId(activity, "roulax_dialog_cheating"),
			activity.window.decorView as ViewGroup, false
		)
		view!!.apply {
			findViewById<View>(R.id.roulax_wall_cheat_ok).setOnClickListener { confirmCall.invoke() }
		}
		activity.addContentView(view, ViewGroup.LayoutParams(-1, -1))
	}
	
	fun dismiss() {
		view?.let {
			it.parent?.let { v ->
				(v as ViewGroup).removeView(it)
			}
			view = null
		}
	}
	
}
