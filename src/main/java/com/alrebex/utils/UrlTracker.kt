/*
 * Hands a non-empty URL to HttpClient.request with a listener that ignores success and logs, with
 * the URL, a failed request or the HTTP code of an error answer.
 */
package com.alrebex.utils

import android.text.TextUtils
import com.alrebex.http.HttpClient
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.utils.RXLogUtil

/**
 * Fires an impression or notice URL (a GET whose answer is not used).
 */
object UrlTracker {

    fun track(url: String?) {
        // Null and "" both return here, so the url!! below cannot throw.
        if (TextUtils.isEmpty(url)) return
        HttpClient.request(url!!, null, object : RCustomResponseListener<String>() {
            override fun onRequestSucceed(what: Int, response: Response<String>?) {}
            override fun onRequestFailed(what: Int, response: Response<String>?) = RXLogUtil.e("track $url failed")
            override fun onCodeError(what: Int, response: Response<String>?) =
                RXLogUtil.e("track $url: HTTP ${response?.responseCode()}")
        })
    }
}
