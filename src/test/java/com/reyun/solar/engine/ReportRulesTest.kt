/*
 * Checks reporting rules of the analytics SDK, each test starting it through Engine.start on a
 * fresh application. The rules covered are batch size and order of stored rows, the install state
 * across a failed and a later successful upload, signing of internal events, opt-out in
 * attribution requests, HttpClient callbacks, garbled answers and cursor closing. Tests read what
 * the receiver got from StandInServer and local rows through Engine.rows, polling with
 * Engine.await. The @After settle drains the SDK's pools and reporter thread so no upload runs on
 * into the next test.
 */
package com.reyun.solar.engine

import com.reyun.solar.engine.event.TrackEvent
import com.reyun.solar.engine.event.TrackEventType
import com.reyun.solar.engine.http.HttpCallback
import com.reyun.solar.engine.http.HttpClient
import com.reyun.solar.engine.http.HttpRequest
import com.reyun.solar.engine.http.HttpResponse
import com.reyun.solar.engine.payload.PrefsCache
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowCloseGuard
import stubs.StandInServer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** The rules the jobs rest on: batches and row order, the install's states, signatures, opt-out. */
@RunWith(RobolectricTestRunner::class)
class ReportRulesTest {
    /**
     * A custom event with no properties; tests find it in stored rows and in received bodies by
     * its uuid.
     */
    private fun custom(name: String) = TrackEvent(TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, name, null, null, null)

    /**
     * Counts received bodies that contain this exact _event_id pair, that is how many uploads
     * carried the event.
     */
    private fun sentCount(eventId: String) = StandInServer.received(Engine.RECEIVER).count { "\"_event_id\":\"$eventId\"" in it }

    @After
    fun settle() = Engine.settle()

    @Test
    fun storedRowsGoOldestFirstInBatchesOfAtMostAHundred() {
        // Realtime off and a 5 s poll: dispatchEvent stores 120 rows, which the poller then sends
        // from the database.
        val app = Engine.start(EngineConfig(), pollSeconds = 5)
        repeat(120) { EventManager.getInstance().dispatchEvent(custom("batched")) }
        Engine.await { Engine.events().count { it.optString("_event_name") == "batched" }.takeIf { it == 120 } }
        val batches = StandInServer.received(Engine.RECEIVER).filter { "\"batched\"" in it }.map { body ->
            JSONArray(body).let { array -> (0 until array.length()).map { array.getJSONObject(it) } } }
        // 120 rows need at least two batches; none may exceed 100 and at least one must be full,
        // as in 100 then 20.
        assertTrue(batches.all { it.size <= 100 } && batches.any { it.size == 100 })
        // Within each batch the _ts values are non-decreasing, oldest row first.
        assertTrue(batches.all { batch -> batch.map { it.getLong("_ts") }.let { it == it.sorted() } })
        Engine.await { Engine.rows(app).isEmpty().takeIf { it } }
    }

    @Test
    fun aFailedInstallIsMarkedAndItsLaterSuccessAsksForAttribution() {
        // With the receiver down from the start the install upload fails, leaving install_state at
        // 102, install_send false and no attribution request.
        Engine.start(down = true)
        Engine.await { PrefsCache.getInt("install_state", 0).takeIf { it == 102 } }
        assertFalse(PrefsCache.getBoolean("install_send", true))
        assertTrue(StandInServer.received("api-receiver.attribution.example/receiver/api/sdk/attr").isEmpty())

        // Once the receiver is back, the answer to a new event's upload sends on the rows left,
        // the install's among them, which moves install_state to 202 and asks for attribution.
        Engine.receiverDown(false)
        EventManager.getInstance().addEvent(custom("after_outage"))
        Engine.await { PrefsCache.getInt("install_state", 0).takeIf { it == 202 } }
        assertTrue(PrefsCache.getBoolean("install_send", false))
        Engine.await { StandInServer.received("api-receiver.attribution.example/receiver/api/sdk/attr").firstOrNull() }
        assertEquals("_appInstall", Engine.record(20007).getJSONObject("custom_properties").getString("event_name"))
    }

    @Test
    fun accountVisitorAndRequestCostEventsAreSignedAsTheReceiverChecks() {
        // Account and visitor ids are seeded in the preferences before init.
        val app = Engine.start(prefs = mapOf("account_id" to "acc-7", "visitor_id" to "visitor-7"))
        // an upload's answer sends on the rows it finds left: the install's must not find this event's
        Engine.settle()
        // This internal event is sent with _event_type -1 and another _appkey than the app's, yet
        // still carries the seeded ids.
        val event = custom("sdkRCRequestCost")
        EventManager.getInstance().addEvent(event)
        val cost = Engine.event("sdkRCRequestCost")
        assertEquals(-1, cost.getInt("_event_type"))
        assertEquals("INTERNAL_APP_KEY_PLACEHOLDER", cost.getString("_appkey"))
        assertEquals("acc-7", cost.getString("_account_id"))
        assertEquals("visitor-7", cost.getString("_visitor_id"))
        Engine.await { Engine.rows(app).isEmpty().takeIf { it } }
        // the receiver answers 400 to a bad _si, which the SDK would send again
        assertEquals(1, StandInServer.received(Engine.RECEIVER).count { "\"_event_id\":\"${event.uuid}\"" in it })
    }

    @Test
    fun optOutLeavesTheAdvertisingIdOutOfTheAttributionRequest() {
        // With opt-out and a seeded adid, the install event still carries it as _gaid, while the
        // attribution body leaves _gaid out but keeps the distinct id.
        Engine.start(EngineConfig().setRealtimeReport(true).setOptOut(true), prefs = mapOf("adid" to "gaid-42"))
        assertEquals("gaid-42", Engine.event("_appInstall").getString("_gaid"))
        val body = JSONObject(Engine.await { StandInServer.received("api-receiver.attribution.example/receiver/api/sdk/attr").firstOrNull() })
        assertFalse(body.has("_gaid"))
        assertEquals(PrefsCache.getStringCached("distinct_id", ""), body.getString("_distinct_id"))
    }

    @Test
    fun anAnswerReachesOnSuccessAndAnOutageOnFailure() {
        Engine.start()
        // Room for both answers; a poll that times out returns null and fails the assert.
        val calls = ArrayBlockingQueue<String>(2)
        val callback = object : HttpCallback {
            override fun onSuccess(request: HttpRequest, response: HttpResponse) { calls.add("success " + response.body.text) }
            override fun onFailure(request: HttpRequest, response: HttpResponse) { calls.add("failure") }
        }
        // An empty JSON array is body enough for the receiver to answer a JSON object, which
        // reaches onSuccess.
        HttpClient.getInstance().send(HttpRequest.create().setUrl("https://${Engine.RECEIVER}").setBody("[]"), callback)
        assertTrue(calls.poll(15, TimeUnit.SECONDS)!!.startsWith("success {"))
        Engine.receiverDown(true)
        HttpClient.getInstance().send(HttpRequest.create().setUrl("https://${Engine.RECEIVER}").setBody("[]"), callback)
        assertEquals("failure", calls.poll(15, TimeUnit.SECONDS))
    }

    @Test
    fun anAcceptedSdkLogIsSentOnceAndAGarbledAnswerKeepsEventsAndLogsAsFailed() {
        // Record 20004 names the install; it must be uploaded exactly once and leave no row in
        // se_record_log.
        val app = Engine.start()
        val log = Engine.record(20004)
        Engine.await { Engine.rows(app).isEmpty().takeIf { it } }
        Engine.settle()
        assertEquals(1, sentCount(log.getString("_event_id")))
        assertTrue(Engine.rows(app, "se_record_log").isEmpty())

        // While garbled the receiver answers HTML; finally turns that off even when an assert
        // fails, so later tests get JSON again.
        Engine.receiverGarbled(true)
        try {
            val event = custom("garbled")
            EventManager.getInstance().addEvent(event)
            // one attempt and two retries, then the row waits as failed, as do the SDK's logs of it
            Engine.await { Engine.rows(app)[event.uuid]?.takeIf { it == 3 } }
            Engine.settle()
            // Three sends match the one attempt and two retries; the log rows about it are all
            // left in state 3 as well.
            assertEquals(3, sentCount(event.uuid))
            val logs = Engine.rows(app, "se_record_log")
            assertTrue(logs.isNotEmpty() && logs.values.all { it == 3 })
        } finally {
            Engine.receiverGarbled(false)
        }
    }

    @Test
    fun lookingForTheInstallLeavesNoCursorOpen() {
        // ShadowCloseGuard collects close-guard warnings; one whose stack holds both
        // hasAppInstallEvent and CursorWindow fails the test.
        Engine.start()
        // the database itself stays open; the window of the query's cursor must not
        assertTrue(ShadowCloseGuard.getErrors().none { error -> error.stackTrace.let { frames ->
            frames.any { it.methodName == "hasAppInstallEvent" } && frames.any { it.className == "android.database.CursorWindow" } } })
    }
}
