/*
 * Reads the host app's label and icon from its ApplicationInfo; ResourceHelper supplies the icon
 * as a Drawable.
 */
package com.alrebex.rcommonlib.utils

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * The host app's name and icon.
 */
object AppUtils {

    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    fun getAppIcon(context: Context): Drawable? = ResourceHelper.getAppIcon(context)

    fun getAppIconRes(context: Context): Int = context.applicationInfo.icon
}
