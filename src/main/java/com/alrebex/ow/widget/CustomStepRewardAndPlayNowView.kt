/*
 * Frame layout that fills itself with the roulax_item_step_reward layout, whichever constructor is
 * called.
 */
package com.alrebex.ow.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.alrebex.open.R

class CustomStepRewardAndPlayNowView: FrameLayout {

    constructor(context: Context) : super(context) {
        // Inflating with this as parent but not attached resolves the root's layout params.
        // addView then attaches the view with explicit match-parent params that replace them. The
        // constructors don't delegate to each other, so each one repeats this step.
        addView(
           LayoutInflater.from(context).inflate(R.layout.roulax_item_step_reward, this, false),
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addView(
            LayoutInflater.from(context).inflate(R.layout.roulax_item_step_reward, this, false),
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addView(
            LayoutInflater.from(context).inflate(R.layout.roulax_item_step_reward, this, false),
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )
    }
}
