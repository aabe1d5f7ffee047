/*
 * Two-tab switcher for a ViewPager. Tapping the ongoing tab (index 0) or the completed tab (index
 * 1) moves the bound pager to that page without animation and calls the listener with the old and
 * new index. It then records the index and restyles both tabs. It starts on index 0 and reacts
 * only to its own taps, since nothing here follows pager swipes.
 */
package com.alrebex.ow.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.alrebex.open.R

/**
 * The only constructor requires a non-null AttributeSet, so the view can be inflated from XML but
 * not built from a context alone.
 */
class RXWallMyAppsNavigation(context: Context, defaultAttr: AttributeSet)
    : ConstraintLayout(context, defaultAttr) {

    private var mCompletedTextView:  TextView
    private var mOnGoingTextView: TextView
    private val mActiveTextColor by lazy {Color.WHITE}
    private val mInactiveTextColor by lazy {Color.parseColor("#838383")}
    private val mActiveBackground by lazy{R.drawable.roulax_bg_wall_myapps_nav_btn_active}
    private val mInactiveBackground by lazy{R.drawable.roulax_bg_wall_myapps_nav_btn}
    private var mViewPager: ViewPager? = null
    private var mCurrentIndex = 0 // 0: On Going Tasks; 1: Completed Tasks
    private var mOnNavClickListener: ((Int, Int) -> Unit)? = null


    /**
     * The starting styles, with ongoing active and completed inactive, must match mCurrentIndex 0.
     */
    init {
        val rootView = View.inflate(context, R.layout.roulax_wall_myapps_navigation, this)
        rootView.setBackgroundResource(R.drawable.roulax_bg_wall_myapps_nav)
        mOnGoingTextView = rootView.findViewById<TextView>(R.id.roulax_wall_nav_ongoing).also {
            it.setBackgroundResource(mActiveBackground)
            it.setTextColor(mActiveTextColor)
            it.setOnClickListener { setCurrentIndex(0) }
        }
        mCompletedTextView = rootView.findViewById<TextView>(R.id.roulax_wall_nav_completed).also {
            it.setBackgroundResource(mInactiveBackground)
            it.setTextColor(mInactiveTextColor)
            it.setOnClickListener { setCurrentIndex(1) }
        }
    }

    private fun setBtnActive(textView: TextView) {
        textView.setBackgroundResource(mActiveBackground)
        textView.setTextColor(mActiveTextColor)
    }

    private fun setBtnInActive(textView: TextView) {
        textView.setBackgroundResource(mInactiveBackground)
        textView.setTextColor(mInactiveTextColor)
    }

    private fun setCurrentIndex(pIndex: Int) {
        // Switching Viewpager Content
        when (pIndex) {
            0 -> {
                // Without bindViewPager this does nothing, and only the listener and the styling
                // take effect.
                mViewPager?.setCurrentItem(0, false)
                // The listener runs before mCurrentIndex changes, so it receives the previous
                // index. Tapping the tab that is already active still calls it, for example with
                // (0, 0).
                this.mOnNavClickListener?.invoke(mCurrentIndex, 0)
            }
            1 -> {
                mViewPager?.setCurrentItem(1, false)
                this.mOnNavClickListener?.invoke(mCurrentIndex, 1)
            }
            else -> {}
        }
        mCurrentIndex = pIndex
        // Updating Nav Buttons
        setNavItemStatus(pIndex)
    }

    private fun setNavItemStatus(pActiveIndex: Int) {
        when (pActiveIndex) {
            0 -> {
                setBtnActive(mOnGoingTextView)
                setBtnInActive(mCompletedTextView)
            }
            1 -> {
                setBtnInActive(mOnGoingTextView)
                setBtnActive(mCompletedTextView)
            }
            else -> {}
        }
    }

    fun bindViewPager(pViewPager: ViewPager) {
        this.mViewPager = pViewPager
    }

    fun getCurrentIndex(): Int {
        return mCurrentIndex
    }

    fun setOnNavClickListener(pListener: (Int, Int) -> Unit) {
        this.mOnNavClickListener = pListener
    }
}
