package com.alrebex.rcommonlib.utils

import android.content.Context
import android.content.pm.PackageManager

object ListUtils {

    /**
     * The package names of the list that are not installed on this device.
     */
    fun getUninstalledPackages(context: Context, packageNames: List<String>): List<String> =
        packageNames.filter {
            try {
                // Flags 0 asks for no extra data. Only whether the lookup throws matters.
                context.packageManager.getPackageInfo(it, 0)
                false
            } catch (e: PackageManager.NameNotFoundException) {
                true
            }
        }

    /**
     * A new list, so changes to it leave the argument as it was. The elements themselves are
     * shared.
     */
    fun <T> copyList(list: List<T>): MutableList<T> = ArrayList(list)
}
