package com.alrebex.track

import android.os.Looper
import com.alrebex.AppLifecycleManager
import com.alrebex.SdkTestSupport
import com.alrebex.track.cache.repository.EventRepository
import com.alrebex.track.utils.TickTimer
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class TrackerTest {

    @Test
    fun aTrackedEventIsStoredSentToTheStatServerAndRemoved() {
        SdkTestSupport.start()
        StandInServer.start()
        StandInServer.reset()
        val route = "sdk-stat.adsdk.example/sdk_analytics"
        Tracker.getInstance().start(AppLifecycleManager.getInstance().context, mapOf("rxuid" to "user-1", "app_id" to "app-1"))

        Tracker.getInstance().track("rx_init_success", mapOf("is_first" to true, "dropped" to null))

        // events other tests tracked may still be on their way: this test's is the one of user-1
        fun sent() = StandInServer.received(route)
            .map { JSONArray(java.net.URLDecoder.decode(it.split("=", limit = 2)[1], "UTF-8")).getJSONObject(0) }
            .firstOrNull { JSONObject(it.getString("value")).optString("user_id") == "user-1" }
        // sent() reads each received body as one form field whose URL-decoded value is a JSON
        // array; split with limit 2 keeps any '=' inside that value, and the event is the array's
        // first element.
        SdkTestSupport.awaitMain { sent() != null }
        val event = sent()!!
        assertEquals("rx_init_success", event.getString("key"))
        val value = JSONObject(event.getString("value"))
        assertEquals("user-1", value.getString("user_id"))
        assertEquals("app-1", value.getString("app_id"))
        assertTrue(value.getBoolean("is_first"))
        // A property whose value is null is expected to be left out of the posted value, not sent
        // as null.
        assertTrue(!value.has("dropped"))
        // Once the event is sent it must be gone from the local store; matching on user-1 ignores
        // events that other tests left behind.
        assertTrue(EventRepository.getAllEvents().none { it.userId == "user-1" })
    }

    @Test
    fun aTickTimerStoppedAtOnceTicksAgainAfterTheNextStart() {
        val ticks = AtomicInteger()
        val timer = TickTimer(object : TickTimer.TickListener {
            override fun onTick() {
                ticks.incrementAndGet()
            }
        })
        timer.start()
        timer.stop()
        timer.start()
        // Each check first moves the main looper's clock one second ahead, so ticks delayed on
        // that looper can come due while the test waits.
        SdkTestSupport.awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); ticks.get() > 0 }
        timer.stop()
    }
}
