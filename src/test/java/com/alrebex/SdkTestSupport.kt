package com.alrebex

import android.os.Looper
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

/**
 * The SDK's start as the platform runs it (Robolectric creates no manifest provider by itself), and waiting for
 * work that ends on the main thread.
 */
object SdkTestSupport {

    fun start() {
        // Runs the initializer provider's onCreate, as the platform does for a manifest provider
        // at app start.
        Robolectric.setupContentProvider(RSDKInitializer::class.java)
    }

    fun awaitMain(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // Robolectric's paused main looper runs nothing by itself, so posted work is run
            // before each check.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Fails after timeoutMillis (10 s by default) instead of hanging the test.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Gives background threads time to progress between checks.
            Thread.sleep(10)
        }
    }

    /** Inits the SDK for an app of the stand-in server, as a process that has not initialised it yet does. */
    fun initSdk(appId: String = "demo-app-1") {
        RXSDK.initState = 0
        // This is the same reset that RXSDKTest.setUp does.
        RXSDK::class.java.getDeclaredField("settingsReady").apply { isAccessible = true }.set(RXSDK, AtomicBoolean(false))
        val result = AtomicReference<Any>()
        RXSDK.init(appId, object : RXSDK.RXSDKInitListener {
            override fun onSDKInitSuccess() = result.set("success")
            override fun onSDKInitFailure(error: RXError) = result.set(error)
        })
        awaitMain { result.get() != null }
        // Any result other than success fails the caller's setup and shows the error.
        check(result.get() == "success") { "init: ${result.get()}" }
    }

    /** The events that reached the stat server, each its value's fields with "event" = its key. */
    fun sentEvents(): List<JSONObject> = StandInServer.received("sdk-stat.adsdk.example/sdk_analytics").flatMap { body ->
        val events = JSONArray(URLDecoder.decode(body.substringAfter("message="), "UTF-8"))
        (0 until events.length()).map { JSONObject(events.getJSONObject(it).getString("value")).put("event", events.getJSONObject(it).getString("key")) }
    }

    /** The form fields of each request that reached host/path. */
    fun forms(route: String): List<Map<String, String>> = StandInServer.received(route).map { body ->
        body.split("&").filter { it.isNotEmpty() }.associate {
            // A field without "=" gets its whole text as both name and value. When a name repeats,
            // its last value is kept.
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
    }

    /** Waits for the unit's event of that name and returns it. */
    fun awaitEvent(name: String, unitId: String): JSONObject {
        var found: JSONObject? = null
        // lastOrNull picks the latest matching event when several have been sent.
        awaitMain { found = sentEvents().lastOrNull { it.optString("event") == name && it.optString("unit_id") == unitId }; found != null }
        return found!!
    }
}
