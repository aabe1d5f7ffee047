package com.alrebex.tools

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

/**
 * Opens a URL (web page, deep link or market link) in whatever app on the device handles it.
 */
object UrlSchemeChecker {

    interface Listener {
        fun onStart()
        fun onSucceed()
        fun onFailed(error: String)
    }

    fun openUrl(context: Context, url: String, callback: Listener) {
        callback.onStart()
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            callback.onSucceed()
        } catch (e: ActivityNotFoundException) {
            // This catch comes first because ActivityNotFoundException is itself a
            // RuntimeException. Other runtime failures, such as a SecurityException, are reported
            // with their text.
            callback.onFailed("no app opens $url")
        } catch (e: RuntimeException) {
            callback.onFailed(e.toString())
        }
    }

    fun tryOpenUrl(context: Context, url: String): Boolean {
        // The listener runs synchronously inside openUrl, so opened is settled by the time it is
        // returned.
        var opened = false
        openUrl(context, url, object : Listener {
            override fun onStart() {}
            override fun onSucceed() { opened = true }
            override fun onFailed(error: String) {}
        })
        return opened
    }

    fun open(context: Context, url: String?) {
        // A null or empty URL is ignored, and the outcome is not reported.
        if (!TextUtils.isEmpty(url)) tryOpenUrl(context, url!!)
    }

    /** A link with a scheme other than http(s): it opens an app rather than a page. */
    fun isDeepLink(url: String?): Boolean {
        // A URL with no scheme, such as a bare path, is not a deep link.
        val scheme = url?.let { Uri.parse(it).scheme } ?: return false
        return scheme.isNotEmpty() && !scheme.equals("http", true) && !scheme.equals("https", true)
    }

    fun isMarketLink(url: String?): Boolean {
        val uri = url?.let { Uri.parse(it) } ?: return false
        // equals on a null scheme or host is false, so a URL without them is not a market link.
        return uri.scheme.equals("market", true) || uri.host.equals("play.google.com", true)
    }
}
