/*
 * View extensions that judge whether a view is shown well enough. The first measures how much of
 * the view survives clipping along its first clipped edge. The second checks whether the view's
 * size reaches a share of the display's long and short sides for the effective orientation.
 */
package com.alrebex.rcommonlib.utils

import android.content.res.Configuration
import android.graphics.Rect
import android.view.View

fun View.isMostlyVisible(percent: Float=0.66f): Boolean {
    val currentViewRect = Rect()
    val visible = this.getLocalVisibleRect(currentViewRect)
    if (!visible) {
        return false // view is not visible
    }
    // Only the first clipped edge found, tested in the order left, right, top, bottom, sets the
    // ratio; clipping on a second edge is ignored. For example, width 200 with left 50 gives
    // 150/200 = 0.75, which beats the default 0.66.
    val visibleRatio: Double = if (currentViewRect.left != 0) {
        //左滑
        (width - currentViewRect.left).toDouble() / width
    } else if (currentViewRect.right != width) {
        //右滑
        currentViewRect.right.toDouble() / width
    } else if (currentViewRect.top != 0) {
        //下滑
        (height - currentViewRect.top).toDouble() / height
    } else if (currentViewRect.bottom != height) {
        //上滑
        currentViewRect.bottom.toDouble() / height
    } else {
        1.0
    }
    return visibleRatio > percent
}
fun View.isLargeEnoughOnScreen(percent: Float = 0.75f): Boolean {
    val orientation: Int = this@isLargeEnoughOnScreen.resources.configuration.orientation
    val selfScreenOrientationIsLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
    // The orientation used below is flipped only when the rotation's remainder modulo 180 is
    // positive, such as 90. Rotations of 180 or negative values such as -90 leave it unchanged.
    val selfIsRotated: Boolean = rotation % 180f > 0 // 判断此view是否被旋转了

    // 最终的方向以旋转后的为准
    val landscape: Boolean =
        if (selfIsRotated) !selfScreenOrientationIsLandscape else selfScreenOrientationIsLandscape
    // The long and short sides of the display, whatever the current orientation.
    val maxDis =
        resources.displayMetrics.widthPixels.coerceAtLeast(resources.displayMetrics.heightPixels)
    val minDis =
        resources.displayMetrics.widthPixels.coerceAtMost(resources.displayMetrics.heightPixels)
    val minWidth: Int
    val minHeight: Int
    // With a 1080x2340 display and percent 0.75, the non-landscape case needs width >= 810 and
    // height >= 1755. The landscape case swaps the two limits.
    if (landscape) {
        minWidth = (maxDis * percent).toInt()
        minHeight = (minDis * percent).toInt()
    } else {
        minWidth = (minDis * percent).toInt()
        minHeight = (maxDis * percent).toInt()
    }
    return width >= minWidth && height >= minHeight
}
