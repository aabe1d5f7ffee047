/*
 * Provides a ConstraintLayout base for the floating icon: it fixes the view id and wrap-content
 * size, tracks whether the icon is lit or dimmed, and holds click and close callbacks.
 * parseTemplate runs the circle layout only for CIRCLE_TEMPLATE and the default layout for any
 * other id. Subclasses must build whatever those two methods read before calling parseTemplate.
 * The loadImage extension shapes the image through ImageLoadExt to match the same template choice.
 */
package com.alrebex.ow.flowicon.manager.template

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alrebex.open.R
import com.alrebex.rcommonlib.utils.DensityUtils
import com.alrebex.rcommonlib.ext.ImageLoadExt
import com.alrebex.rcommonlib.glide.load.resource.bitmap.RoundedCornersTransformation
import com.bumptech.glide.request.RequestOptions

internal abstract class RXFlowIconBaseTemplate(context: Context, private val templateId: Int) : ConstraintLayout(context) {
    companion object {
        const val DEFAULT_TEMPLATE = 10014
        const val CIRCLE_TEMPLATE = 10028
    }

    /**
     * Volatile, so a read on another thread sees the latest value set by light or halfHidden.
     */
    @Volatile
    var isLight = true

    var onClickListener: (() -> Unit)? = null
    var onCloseListener: (() -> Unit)? = null

    init {
        id = R.id.roulax_ow_flowicon_template
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Subclasses override these to change opacity and call super so the flag stays in step.
     */
    open fun light() {
        isLight = true
    }

    open fun halfHidden() {
        isLight = false
    }

    fun parseTemplate() {
        // Any id other than CIRCLE_TEMPLATE, DEFAULT_TEMPLATE included, takes the default branch.
        if (templateId == CIRCLE_TEMPLATE) {
            applyCircleTemplate()
        } else {
            applyDefaultTemplate()
        }
    }

    abstract fun applyCircleTemplate()
    abstract fun applyDefaultTemplate()

    abstract fun initView(contentImg: String)
    /**
     * Circle templates get a circle crop; all others get the RoundedCornersTransformation built with a 10dp radius.
     */
    @SuppressLint("CheckResult")
    fun ImageView.loadImage(url: String) {
        if (templateId == CIRCLE_TEMPLATE) {
            ImageLoadExt.loadImage(this, url) {
                RequestOptions.circleCropTransform()
            }
        } else {
            val option = RoundedCornersTransformation(
                context,
                DensityUtils.dpToPx(context, 10f).toFloat()
            )
            option.setSquareCorners(false, true, false, true)
            ImageLoadExt.loadImage(this, url) {
                RequestOptions.bitmapTransform(option)
            }
        }
    }
}
