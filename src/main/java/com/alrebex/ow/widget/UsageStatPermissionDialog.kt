/*
 * A view that asks for usage stats access with reject and accept buttons and plays a looping demo.
 * startDemoAnimation posts a step that shows the host app's icon and name, then loads a GIF that
 * plays once. 800 ms after the GIF is ready, the app info is swapped for the permission text. When
 * the GIF ends, startDemoAnimation runs again, so the two states alternate. If no listener is set,
 * a button click does nothing.
 */
package com.alrebex.ow.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.alrebex.open.R
import com.alrebex.rcommonlib.utils.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.alrebex.rcommonlib.tools.AsyncExecutor
import com.alrebex.rcommonlib.utils.AppUtils
import com.alrebex.rcommonlib.utils.ResourceHelper

class UsageStatPermissionDialog(context: Context) : FrameLayout(context) {
	
	private var rejectListener: (() -> Unit)? = null
	
	private var acceptListener: (() -> Unit)? = null
	
	init {
		View.inflate(context, ResourceHelper.getLayoutId(context, "roulax_dialog_usagestats_permission"), this)
		findViewById<View>(R.id.roulax_usagestats_reject).setOnClickListener(::onRejectClicked)
		findViewById<View>(R.id.roulax_usagestats_accept).setOnClickListener(::onAcceptClicked)
	}
	
	private fun onRejectClicked(view: View) {
		rejectListener?.invoke()
	}
	
	private fun onAcceptClicked(view: View) {
		acceptListener?.invoke()
	}
	
	fun setAcceptListener(block: () -> Unit) {
		acceptListener = block
	}
	
	fun setRejectListener(block: () -> Unit) {
		rejectListener = block
	}
	
	fun startDemoAnimation() {
		AsyncExecutor.post { showAppInfo(this) }
		val imageView = findViewById<ImageView>(R.id.roulax_usagestats_demogif)
		Glide.with(imageView)
			.asGif()
			.load(R.drawable.roulax_gif_wall_usagestats)
			.listener(object : RequestListener<GifDrawable> {
				override fun onLoadFailed(
					e: GlideException?,
					model: Any?,
					target: Target<GifDrawable>?,
					isFirstResource: Boolean,
				): Boolean {
					// Returning false lets Glide handle the failure as usual; nothing retries
					// here, so without a finished GIF the demo stops cycling.
					return false
				}
				
				override fun onResourceReady(
					gif: GifDrawable?,
					model: Any?,
					target: Target<GifDrawable>?,
					dataSource: DataSource?,
					isFirstResource: Boolean,
				): Boolean {
					gif?.let {
						// A single loop makes onAnimationEnd fire after one pass, which drives the
						// next cycle.
						gif.setLoopCount(1)
						gif.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
							override fun onAnimationEnd(drawable: Drawable?) {
								super.onAnimationEnd(drawable)
								startDemoAnimation()
							}
						})
						// This runs 800 ms after the GIF is ready, however far playback has gone
						// by then.
						AsyncExecutor.postDelayed({
							showPermissionPrompt(this@UsageStatPermissionDialog)
						}, 800L)
					}
					// Returning false lets Glide put the GIF into the image view as usual.
					return false
				}
				
				private fun showPermissionPrompt(dialog: UsageStatPermissionDialog) {
					dialog.findViewById<ImageView>(R.id.roulax_usagestats_appicon).visibility = View.GONE
					dialog.findViewById<TextView>(R.id.roulax_usagestats_appname).visibility = View.GONE
					dialog.findViewById<TextView>(R.id.roulax_usagestats_permission).visibility = View.VISIBLE
				}
			})
			.into(imageView)
	}
	
	private fun showAppInfo(dialog: UsageStatPermissionDialog) {
		val appIcon = dialog.findViewById<ImageView>(R.id.roulax_usagestats_appicon)
		appIcon.visibility = View.VISIBLE
		// Draws the host app's launcher icon with 7dp rounded corners.
		Glide.with(appIcon)
			.load(AppCompatResources.getDrawable(appIcon.context, AppUtils.getAppIconRes(appIcon.context)))
			.apply(
				RequestOptions.bitmapTransform(
					RoundedCorners(
						DensityUtils.dpToPx(appIcon.context, 7f)
					)
				)
			)
			.into(appIcon)
		dialog.findViewById<TextView>(R.id.roulax_usagestats_appname).apply {
			visibility = View.VISIBLE
			text = AppUtils.getAppName(context)
		}
		// Hides the permission text that showPermissionPrompt revealed in the previous cycle.
		dialog.findViewById<TextView>(R.id.roulax_usagestats_permission).visibility = View.GONE
	}
	
}
