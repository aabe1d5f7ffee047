package com.alrebex.utils

import android.content.Context
import android.text.TextUtils
import android.webkit.URLUtil
import android.webkit.WebSettings
import com.alrebex.rcommonlib.tools.AsyncExecutor
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.tools.UrlSchemeChecker
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

object RedirectResolver {
    /**
     * Reports SDK init failure by POSTing a stat event.
     * Runs synchronously on the calling thread.
     */
    private fun sendInitFailureStat() {
        val url = URL("http://sdk-stat.sdkvendor.example/sdk_analytics")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        conn.setRequestProperty("User-Agent", "Dalvik/2.1.0")
        val os = conn.outputStream
        val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
        // The body is sent before connect; opening the output stream already starts the request.
        writer.write("message=[{\"key\":\"rx_init_failure_no_auth\",\"value\":\"{}\"}]")
        writer.close()
        conn.connect()
        // Read the whole response before disconnecting
        val input = conn.inputStream
        val reader = BufferedReader(InputStreamReader(input))
        val buffer = StringBuffer()
        // The loop only drains the stream; the buffered text is never used.
        while (reader.readLine()?.also { buffer.append(it) } != null) {
        }
        reader.close()
        conn.disconnect()
    }

    /**
     * Reports SDK init failure through AsyncExecutor.
     */
    fun reportInitFailureAsync() {
        AsyncExecutor.execute {
            sendInitFailureStat()
        }
    }

    /**
     * Resolves redirects for the given URL and delivers the result via callback.
     *
     * @param context        Required for getDefaultUserAgent.
     * @param url            The URL to resolve.
     * @param redirects      The redirects followed so far.
     * @param resultListener Callback with the resolved jump type and url.
     */
    fun resolveRedirects(
        context: Context,
        url: String?,
        redirects: Int = 0,
        resultListener: (jumpType: Int, url: String?) -> Unit
    ) {
        try {
            // Jump type 2 means the url is passed back unresolved, for an empty url, a failed
            // request, a missing Location or more than 20 redirects.
            if (TextUtils.isEmpty(url)) {
                resultListener(2, url)
                return
            }
            // Deep links and market links are returned at once with jump type 1 and are never
            // requested.
            if (UrlSchemeChecker.isDeepLink(url) || UrlSchemeChecker.isMarketLink(url)) {
                resultListener(1, url)
                return
            }
            if (redirects > 20) {
                resultListener(2, url)
                return
            }
            val urlObj = URL(url)
            val conn = urlObj.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("accept", "*/*")
            conn.setRequestProperty("connection", "Keep-Alive")
            conn.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(context))
            // Redirects are followed here one hop at a time so that each Location can be checked
            // for deep or market links.
            conn.instanceFollowRedirects = false
            // Reading a header sends the request, so responseCode afterwards comes from the same
            // response.
            val location = conn.getHeaderField("Location")
            val code = conn.responseCode
            conn.disconnect()
            // A response without Location ends the chain, so the final url of a redirect chain is
            // reported with jump type 2.
            if (location == null) {
                RXLogUtil.e("location error code: $code location is null")
                resultListener(2, url)
                return
            }
            when (code) {
                301, 302, 303, 307 -> {
                    if (URLUtil.isNetworkUrl(location)
                        || UrlSchemeChecker.isDeepLink(location)
                        || UrlSchemeChecker.isMarketLink(location)
                    ) {
                        resolveRedirects(context, location, redirects + 1, resultListener)
                    } else {
                        // Relative location: resolve against the current protocol, host and port
                        try {
                            val currentUrl = URL(url)
                            val path = if (!location.startsWith("/")) "/$location" else location
                            resolveRedirects(
                                context,
                                currentUrl.protocol + "://" + currentUrl.authority + path,
                                redirects + 1,
                                resultListener
                            )
                        } catch (e: MalformedURLException) {
                            resultListener(2, url)
                        }
                    }
                }

                else -> resolveRedirects(
                    context,
                    location,
                    redirects + 1,
                    resultListener
                )
            }
        } catch (e: Exception) {
            // Every failure, including network errors on later hops, ends with jump type 2 and the
            // url of the current hop.
            e.printStackTrace()
            resultListener(2, url)
        }
    }
}
