/*
 * Builds the floating icon's views from an OWFlowConfig: a frame image (blame) that fires the
 * click callback, a content image loaded from a URL, and a hidden close button anchored to a
 * one-pixel placeholder. initView must run first; it creates the views, lets parseTemplate size
 * and constrain content, adds everything, then lights the icon. light and halfHidden switch all
 * three views between opacity 1 and 0.6.
 */
package com.alrebex.ow.flowicon.manager.template

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView

import com.alrebex.open.R
import com.alrebex.out.ow.flowicon.OWFlowConfig
import com.alrebex.ow.flowicon.manager.internal.FlowInternal
import com.alrebex.ow.tools.DebouncedClickListener
import com.alrebex.rcommonlib.utils.DensityUtils
import com.bumptech.glide.Glide

@SuppressLint("ViewConstructor")
internal class RXFlowIconTemplate(
    pContext: Context, templateId: Int,
    private val config: OWFlowConfig,
    private val internal: FlowInternal
) : RXFlowIconBaseTemplate(pContext, templateId) {

    /**
     * lateinit: light, halfHidden and applyCircleTemplate throw if called before initView assigns
     * these.
     */
    private lateinit var content: ImageView
    private lateinit var blame: ImageView
    private lateinit var close: ImageView

    /**
     * Example: at 3x density 4dp is 12px, so a 60px config width gives content 60 - 12 + 2 = 50px,
     * centered on the frame by its four edge constraints.
     */
    override fun applyCircleTemplate() {
        blame.setBackgroundResource(R.drawable.roulax_ow_flowicon_temp1_blame)
        content = ImageView(context).apply {
            id = R.id.roulax_ow_flowicon_content
            layoutParams = LayoutParams(
                config.width - DensityUtils.dpToPx(context, 4f) + 2,
                config.height - DensityUtils.dpToPx(context, 4f) + 2
            ).apply {
                leftToLeft = R.id.roulax_ow_flowicon_blame
                rightToRight = R.id.roulax_ow_flowicon_blame
                topToTop = R.id.roulax_ow_flowicon_blame
                bottomToBottom = R.id.roulax_ow_flowicon_blame
            }
        }
    }

    /**
     * Content takes the frame's full size and the same bottom-left anchors blame uses, so it
     * covers the frame exactly.
     */
    override fun applyDefaultTemplate() {
        content = ImageView(context).apply {
            id = R.id.roulax_ow_flowicon_content
            layoutParams = LayoutParams(
                config.width,
                config.height
            ).apply {
                bottomToBottom = R.id.roulax_ow_flowicon_template
                leftToLeft = R.id.roulax_ow_flowicon_template
            }
        }
    }

    override fun initView(contentImg: String) {
        close = ImageView(context).apply {
            id = R.id.roulax_ow_flowicon_close
            layoutParams = LayoutParams(
                DensityUtils.dpToPx(context, 15f),
                DensityUtils.dpToPx(context, 15f)
            ).apply {
                leftToLeft = R.id.roulax_ow_flowicon_placeholder
                bottomToBottom = R.id.roulax_ow_flowicon_placeholder
            }
            Glide.with(context)
                .load(R.drawable.roulax_ow_flowicon_temp1_close)
                .into(this)
            setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View?) {
                    onCloseListener?.invoke();
                }
            })
            // Starts GONE; nothing in this class changes its visibility.
            visibility = View.GONE
        }
        val placeHolder = View(context).apply {
            id = R.id.roulax_ow_flowicon_placeholder
            // The 1x1 anchor sits 10dp in from the frame's end and 3dp below its top, giving the
            // close button a fixed corner point.
            layoutParams = LayoutParams(1, 1).apply {
                rightToRight = R.id.roulax_ow_flowicon_blame
                topToTop = R.id.roulax_ow_flowicon_blame

                marginEnd = DensityUtils.dpToPx(context, 10f)
                topMargin = DensityUtils.dpToPx(context, 3f)
            }
        }
        blame = ImageView(context).apply {
            id = R.id.roulax_ow_flowicon_blame
            layoutParams = LayoutParams(
                config.width,
                config.height
            ).apply {
                bottomToBottom = R.id.roulax_ow_flowicon_template
                leftToLeft = R.id.roulax_ow_flowicon_template
            }
            setOnClickListener(object : DebouncedClickListener(0L) {
                override fun onSingleClick(v: View?) {
                    onClickListener?.invoke()
                }

            })
        }
        // blame is created above because applyCircleTemplate reads it. content is only assigned here.
        parseTemplate()
        // Later children draw above earlier ones, so content draws over blame and blame over
        // close.
        addView(placeHolder)
        addView(close)
        addView(blame)
        addView(content)
        // post defers the load to a later pass of the view's message queue, after the views are
        // added.
        content.post {
            content.loadImage(contentImg)
        }
        light()
    }

    override fun light() {
        super.light()
        close.alpha = 1f
        blame.alpha = 1f
        content.alpha = 1f
    }

    /**
     * super runs first so isLight changes alongside the alphas.
     */
    override fun halfHidden() {
        super.halfHidden()
        close.alpha = 0.6f
        blame.alpha = 0.6f
        content.alpha = 0.6f
    }
}
