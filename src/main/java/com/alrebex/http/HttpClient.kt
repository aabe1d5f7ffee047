package com.alrebex.http

import android.os.Handler
import android.os.Looper
import com.alrebex.rcommonlib.nohttp.NoHttp
import com.alrebex.rcommonlib.nohttp.RequestMethod
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.StringRequest
import com.alrebex.rcommonlib.tools.AsyncExecutor
import com.alrebex.rcommonlib.utils.RXLogUtil
import java.util.concurrent.atomic.AtomicInteger

/**
 * The SDK's HTTP facade: runs a request off the main thread and answers its listener on the main thread.
 */
object HttpClient {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val sequence = AtomicInteger()

    /**
     * Without params a GET; with params a POST of them as a form. A caller's own request carries its headers.
     */
    fun request(
        url: String, params: Map<String, *>?, listener: RCustomResponseListener<String>,
        request: StringRequest = StringRequest(url, if (params == null) RequestMethod.GET else RequestMethod.POST)
    ) {
        // Params are added to any request, a caller's own included, whatever method that request
        // was built with.
        params?.let { request.add(it) }
        // Each call gets a new, increasing id, starting at 1. It is passed to the listener as
        // what, so answers can be matched to calls.
        val what = sequence.incrementAndGet()
        AsyncExecutor.execute {
            val response = NoHttp.startRequestSync(request)
            if (HttpManager.isDebug()) RXLogUtil.d("$url -> $response")
            // The listener is always answered on the main thread, never on the executor thread.
            mainHandler.post {
                // -1 goes to onRequestFailed and only 200..299 succeed. Any other code, such as
                // 3xx, 4xx or 5xx, goes to onCodeError.
                when (response.responseCode()) {
                    -1 -> listener.onRequestFailed(what, response)
                    in 200..299 -> listener.onRequestSucceed(what, response)
                    else -> listener.onCodeError(what, response)
                }
            }
        }
    }
}

