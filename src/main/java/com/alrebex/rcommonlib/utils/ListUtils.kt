package com.alrebex.rcommonlib.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

object ListUtils {

    /**
     * The package names of the list that are not installed on this device.
     */
    fun getUninstalledPackages(context: Context, packageNames: List<String>): List<String> =
        packageNames.filter {
            try {
                context.packageManager.getPackageInfo(it, 0)
                false
            } catch (e: PackageManager.NameNotFoundException) {
                true
            }
        }

    fun getUnInstalled(context: Context, packageNames: List<String>): List<String> =
        getUninstalledPackages(context, packageNames)

    fun <T> copyList(list: List<T>): MutableList<T> = ArrayList(list)

    fun getAppIcon(context: Context): Drawable? = AppUtils.getAppIcon(context)

    fun getAppName(context: Context): String = AppUtils.getAppName(context)
}
