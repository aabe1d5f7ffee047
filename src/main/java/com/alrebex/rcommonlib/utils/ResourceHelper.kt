/*
 * Looks up resource ids by name and type in the calling context's own package, reads a string by
 * name, and loads the application's icon. Each id method goes through Resources.getIdentifier,
 * which returns 0 when no resource of that name and type exists. getStringValue passes the string
 * id straight on, so an unknown name reaches getString as id 0, and getString then throws
 * Resources.NotFoundException.
 */
package com.alrebex.rcommonlib.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

object ResourceHelper {

    fun getAnimId(context: Context, resName: String?): Int {
        return context.resources.getIdentifier(resName, "anim", context.packageName)
    }


    fun getColorId(context: Context, resName: String?): Int {
        return context.resources.getIdentifier(resName, "color", context.packageName)
    }


    fun getDrawableId(context: Context, resName: String?): Int {
        return context.resources.getIdentifier(resName, "drawable", context.packageName)
    }


    fun getViewId(context: Context, resName: String?): Int {
        return context.resources.getIdentifier(resName, "id", context.packageName)
    }


    fun getLayoutId(context: Context, resName: String?): Int {
        return context.resources.getIdentifier(resName, "layout", context.packageName)
    }


    fun getMipmapId(context: Context, resName: String?): Int {
        return context.resources.getIdentifier(resName, "mipmap", context.packageName)
    }


    fun getRawId(context: Context, resName: String?): Int {
        return context.resources.getIdentifier(resName, "raw", context.packageName)
    }


    fun getStringValue(context: Context, resName: String?): String {
        return context.resources.getString(getStringId(context, resName))
    }


    fun getStringId(context: Context, resName: String?): Int {
        return context.resources.getIdentifier(resName, "string", context.packageName)
    }


    fun getStyleId(context: Context, resName: String?): Int {
        return context.resources.getIdentifier(resName, "style", context.packageName)
    }


    /**
     * The id is returned boxed as Any rather than Int; it is still 0 when the name is not found.
     */
    fun getStyleableId(context: Context, resName: String?): Any {
        return context.resources.getIdentifier(resName, "styleable", context.packageName)
    }

    /**
     * Reads this package's ApplicationInfo with no flags and lets it load the icon. The result is
     * null only when the package manager throws NameNotFoundException.
     */
    fun getAppIcon(context: Context): Drawable? {
        try {
            val pm: PackageManager = context.getPackageManager()
            val appInfo: ApplicationInfo =
                pm.getApplicationInfo(context.getPackageName(), 0)
            return appInfo.loadIcon(pm)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }
}
