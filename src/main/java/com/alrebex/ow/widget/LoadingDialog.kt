/*
 * A dialog with no title, a transparent window and no cancel that spins an image while it is
 * shown. showLoading starts the animation before showing the dialog, and hideLoading stops and
 * hides the image before dismissing.
 */
package com.alrebex.ow.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.alrebex.open.R

internal class LoadingDialog(context: Context) : Dialog(context) {
	
	private val animation by lazy {
		AnimationUtils.loadAnimation(context, R.anim.roulax_wall_loading_temp1).also {
			it.interpolator = LinearInterpolator()
		}
	}
	
	private var imageView: ImageView? = null
	
	init {
		// The no-title feature has to be requested before setContentView adds content, so this
		// order must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		window?.setBackgroundDrawableResource(android.R.color.transparent)
		setContentView(R.layout.roulax_wall_layout_loading)
		imageView = findViewById(R.id.roulax_wall_loading_img)
		setCancelable(false)
	}
	
	fun showLoading() {
		// Returning early keeps a second call from restarting the animation.
		if (isShowing) return
		imageView?.visibility = View.VISIBLE
		imageView?.startAnimation(animation)
		show()
	}
	
	fun hideLoading() {
		imageView?.clearAnimation()
		imageView?.visibility = View.GONE
		if (isShowing) dismiss()
	}
	
}
