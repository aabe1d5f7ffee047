/*
 * Checks that HttpClient.request delivers each outcome to the matching RCustomResponseListener
 * callback: a success, an HTTP error code and an unreachable host. Recorder keeps the name of the
 * callback that ran and its response, and call runs the main looper until one has run.
 */
package com.alrebex.http

import com.alrebex.SdkTestSupport
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {

    private class Recorder : RCustomResponseListener<String>() {
        var outcome: String? = null
        var response: Response<String>? = null

        /**
         * All three callbacks go through record, so outcome names the last callback called.
         */
        override fun onRequestSucceed(what: Int, response: Response<String>?) = record("succeed", response)
        override fun onRequestFailed(what: Int, response: Response<String>?) = record("failed", response)
        override fun onCodeError(what: Int, response: Response<String>?) = record("code error", response)

        private fun record(outcome: String, response: Response<String>?) {
            this.outcome = outcome
            this.response = response
        }
    }

    private fun call(url: String, params: Map<String, Any>?): Recorder = Recorder().also { recorder ->
        HttpClient.request(url, params, recorder)
        SdkTestSupport.awaitMain { recorder.outcome != null }
    }

    @Test
    fun eachOutcomeReachesItsCallback() {
        StandInServer.start()
        val url = "https://sdk-stat.adsdk.example/sdk_analytics"

        val ok = call(url, mapOf("message" to """[{"key":"rx_init","value":"{}"}]"""))
        assertEquals("succeed", ok.outcome)
        // The analytics endpoint answers with a count of the items it took; one JSON item gives 1.
        assertEquals(1, JSONObject(ok.response!!.get()).getInt("count"))

        val rejected = call(url, mapOf("message" to "not json"))
        // A body that is not JSON gets status 400, which reaches onCodeError rather than
        // onRequestFailed.
        assertEquals("code error", rejected.outcome)
        assertEquals(400, rejected.response!!.responseCode())

        // A host under .invalid never resolves, so the failure carries an exception.
        val unreachable = call("https://unknown-host.invalid/", null)
        assertEquals("failed", unreachable.outcome)
        assertTrue(unreachable.response!!.exception != null)
    }
}
