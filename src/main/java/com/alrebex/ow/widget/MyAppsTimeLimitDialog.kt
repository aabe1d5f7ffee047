/*
 * Shows a full-screen overlay from the "roulax_dialog_myapps_timelimit" layout on top of an
 * activity's content. The confirm button only invokes confirmBlock, so the overlay is removed only
 * through dismiss. dismiss detaches the stored view and clears it, so a repeated call does
 * nothing.
 */
package com.alrebex.ow.widget

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrebex.open.R
import com.alrebex.rcommonlib.utils.ResourceHelper

internal class MyAppsTimeLimitDialog {
	
	private var view: View? = null
	
	fun show(activity: Activity, confirmBlock: () -> Unit) {
		view = LayoutInflater.from(activity).inflate(
			ResourceHelper.getLayoutId(activity, "roulax_dialog_myapps_timelimit"),
			activity.window.decorView as ViewGroup, false
		)
		view!!.let {
			it.findViewById<View>(R.id.roulax_dialog_myapps_timelimit_confirm)
				.setOnClickListener { confirmBlock.invoke() }
			activity.addContentView(it, ViewGroup.LayoutParams(-1, -1))
		}
	}
	
	fun dismiss() {
		view?.let {
			it.parent?.let { v ->
				(v as ViewGroup).removeView(it)
			}
			this.view = null
		}
	}
	
}
