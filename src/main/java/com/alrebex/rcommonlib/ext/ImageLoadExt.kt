/*
 * Loads images through Glide and fills Glide's caches ahead of display. loadRounded converts a dp
 * radius to pixels and passes RoundedCorners options to loadImage. preload runs a request with no
 * view, whose listener only reports success.
 */
package com.alrebex.rcommonlib.ext

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.alrebex.rcommonlib.utils.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Image loading over Glide.
 */
object ImageLoadExt {

    /**
     * options is invoked on every call, so each load builds its own RequestOptions.
     */
    fun loadImage(view: ImageView, url: String, options: () -> RequestOptions) {
        Glide.with(view).load(url).apply(options()).into(view)
    }

    /**
     * Fetches [url] into Glide's caches; [onReady] runs once it is there.
     */
    fun preload(url: String, context: Context, onReady: () -> Unit) {
        Glide.with(context).load(url).listener(object : RequestListener<Drawable> {
            // Returning false leaves the failure to Glide's normal handling, and onReady is not
            // called.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

            override fun onResourceReady(
                resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                // Returning false after onReady lets Glide finish the preload as usual.
                onReady()
                return false
            }
        }).preload()
    }
}

fun ImageView.loadRounded(url: String, radiusDp: Float) {
    ImageLoadExt.loadImage(this, url) { RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dpToPx(context, radiusDp))) }
}
