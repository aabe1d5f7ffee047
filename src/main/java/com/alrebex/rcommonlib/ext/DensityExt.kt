package com.alrebex.rcommonlib.ext

import android.content.Context

/**
 * The flow-icon and wall code reach the screen-unit helpers under this package too.
 */
typealias DensityUtils = com.alrebex.rcommonlib.utils.DensityUtils

fun dpToPx(context: Context, dp: Float): Int = DensityUtils.dp2px(context, dp)
