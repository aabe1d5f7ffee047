/*
 * Runs the analytics SDK end to end. `HostApp` grants network permissions and inits the SDK before
 * the test runs, with real-time reporting and an attribution listener that feeds the shared queue.
 * The test queues two events straight into `EventManager`, waits up to 20 s for an attribution
 * result, then polls the receiver's bodies every 200 ms. It stops when a login event appears or 20
 * s pass, and prints every event received.
 */
package com.reyun.solar.engine

import android.Manifest
import android.app.Application
import com.reyun.solar.engine.event.TrackEvent
import com.reyun.solar.engine.event.TrackEventType
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StandInServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The analytics SDK in a host app: start it, track a custom and a login event, read the attribution. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SolarEngineExample.HostApp::class)
class SolarEngineExample {
    class HostApp : Application() {
        override fun onCreate() {
            super.onCreate()
            // a device grants these at install; Robolectric grants none by itself
            shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
            StandInServer.start()
            SolarEngine.getInstance().init(this, "example-app-key", EngineConfig().setRealtimeReport(true)
                .setAttributionListener(object : AttributionListener {
                    override fun onAttributionSuccess(userData: JSONObject) { attribution.add("success $userData") }
                    override fun onAttributionFail(code: Int) { attribution.add("failed, code $code") }
                }))
        }
    }

    @Test
    fun run() {
        // The custom event carries `step` = 5 in one property slot; the login event below puts its
        // login type in another.
        EventManager.getInstance().addEvent(TrackEvent(TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, "tutorial_done",
            null, null, JSONObject().put("step", 5)))
        EventManager.getInstance().addEvent(TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_LOGIN, "_appLogin",
            null, JSONObject().put("_login_type", "email"), null))
        // `poll` blocks up to 20 s and gives null if neither attribution callback ran by then.
        println("attribution: " + attribution.poll(20, TimeUnit.SECONDS))

        val end = System.currentTimeMillis() + 20_000
        var events: List<JSONObject>
        do {
            Thread.sleep(200)
            // Each body is a JSON array of events; all bodies received so far are flattened into
            // one list.
            events = StandInServer.received("api-receiver.example/datareceiver/receive/v1/api").flatMap { body ->
                JSONArray(body).let { array -> (0 until array.length()).map { array.getJSONObject(it) } } }
        } while (events.none { it.optString("_event_name") == "_appLogin" } && System.currentTimeMillis() < end)
        println("the receiver got ${events.size} events:")
        events.forEach {
            // `optString` gives an empty string for an event without a distinct id, instead of
            // throwing.
            println("  ${it.getString("_event_name")} (type ${it.getInt("_event_type")}, distinct id ${it.optString("_distinct_id")})" +
                " custom_properties=${it.optJSONObject("custom_properties")}")
        }
    }

    companion object {
        /**
         * Shared by the app's attribution listener and the test; a blocking queue lets the test
         * wait for the result.
         */
        val attribution = LinkedBlockingQueue<String>()
    }
}
