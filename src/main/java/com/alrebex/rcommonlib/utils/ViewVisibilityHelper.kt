/*
 * Object-based form of the same clipped-edge visibility check as the View extension, for callers
 * that pass the view and the threshold explicitly.
 */
package com.alrebex.rcommonlib.utils

import android.graphics.Rect
import android.view.View

object ViewVisibilityHelper {
    /**
     * 可见比例是否超过percent
     *
     * @param view   view
     * @param percent 可见比例阈值
     * @return 是否可见
     */
    fun isMostlyVisible(view: View, percent: Float): Boolean {
        val currentViewRect = Rect()
        val visible = view.getLocalVisibleRect(currentViewRect)
        // getLocalVisibleRect returns false when no part of the view is visible.
        if (!visible) {
            return false // view is not visible
        }
        // The first clipped edge in left, right, top, bottom order decides; for example, height
        // 400 shown down to bottom 100 gives 0.25. An unclipped view counts as 1.0, and the test
        // is strict, so percent 1.0 never passes.
        val visibleRatio: Double = if (currentViewRect.left != 0) {
            //左滑
            (view.width - currentViewRect.left).toDouble() / view.width.toDouble()
        } else if (currentViewRect.right != view.width) {
            //右滑
            currentViewRect.right.toDouble() / view.width.toDouble()
        } else if (currentViewRect.top != 0) {
            //下滑
            (view.height - currentViewRect.top).toDouble() / view.height.toDouble()
        } else if (currentViewRect.bottom != view.height) {
            //上滑
            currentViewRect.bottom.toDouble() / view.height.toDouble()
        } else {
            1.0
        }
        return visibleRatio > percent
    }
}
