/*
 * Checks InteractiveOfferLoader end to end: loading a unit's offer from the server and caching it
 * in InteractiveRepository, showing it through InteractiveAdActivity, and the events, request
 * fields and request ids each load produces. The load helper notes how many events were already
 * sent, starts the load, then waits for a later success or failure event for that unit, so every
 * load has finished before the next assertion. setUp resets the server and clears the cached
 * offers of units 1001, 1002 and 1004, so no test finds an offer left by another. All loaders
 * share one setting whose adCacheTime is 600.
 */
package com.alrebex.engine

import android.view.ViewGroup
import android.webkit.WebView
import com.alrebex.RXSDK
import com.alrebex.SdkTestSupport
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.InteractiveRepository
import com.alrebex.core.interactivead.InteractiveAdActivity
import com.alrebex.rcommonlib.nohttp.tools.Encryption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class InteractiveOfferLoaderTest {

    private val offerRoute = "sdk.example/sdk/v1"
    /**
     * adCacheTime 600 pairs with the 601_000 ms shift below: a cached offer older than 600 s is
     * fetched again.
     */
    private val setting = Setting().apply { adCacheTime = 600 }

    @Before
    fun setUp() {
        SdkTestSupport.start()
        StandInServer.start()
        SdkTestSupport.initSdk()
        StandInServer.reset()
        // the offer cache outlives a test: each starts without the offers other tests left
        listOf("1001", "1002", "1004").forEach(InteractiveRepository::deleteByUnitId)
    }

    /** Loads the unit's offer and waits for its success or failure event. */
    private fun load(unitId: String, bidFloor: Double = 0.0): InteractiveOfferLoader {
        val loader = InteractiveOfferLoader(287, unitId, setting, bidFloor)
        // Only events sent after this point count, so an earlier load's event for the same unit
        // cannot end the wait.
        val before = SdkTestSupport.sentEvents().size
        loader.load()
        SdkTestSupport.awaitMain {
            // The pattern accepts rx_c2i_load_success or rx_c2i_load_failure.
            SdkTestSupport.sentEvents().drop(before).any { it.optString("unit_id") == unitId && it.getString("event").matches(Regex("rx_c2i_load_(success|failure)")) }
        }
        return loader
    }

    @Test
    fun anOfferLoadsShowsItsPageAndCloses() {
        val loader = load("1001")
        assertTrue(loader.hasOffer())
        val request = StandInServer.received(offerRoute).single()
        // The body is form encoded; splitting on & and testing each pair ignores field order and
        // any other fields.
        assertTrue(request, listOf("app_id=demo-app-1", "ad_type=287", "unit_id=1001", "inc_traffic=1").all { it in request.split("&") })

        var clicked: Boolean? = null
        var closed = false
        loader.show({ clicked = it }, { closed = true })
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(InteractiveAdActivity::class.java.name, started.component?.className)
        val page = Robolectric.buildActivity(InteractiveAdActivity::class.java, started).setup()
        val webView = page.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The page loads the offer's click link.
        assertEquals("https://sdk.example/click?offer=c2i-h5", shadowOf(webView).lastLoadedUrl)
        assertNull("an offer of type 1 counts once its page has loaded", clicked)

        val bridge = shadowOf(webView).getJavascriptInterface("_radsdk_inner_bridge_kit")
        // Calling onH5PageLoadSuccess as page script would is what counts the click for this
        // offer.
        bridge.javaClass.getMethod("onH5PageLoadSuccess").apply { isAccessible = true }.invoke(bridge)
        SdkTestSupport.awaitMain { clicked != null }
        assertEquals(true, clicked)
        assertNull("a counted click leaves no cached offer", InteractiveRepository.getByUnitId("1001"))
        bridge.javaClass.getMethod("close").apply { isAccessible = true }.invoke(bridge)
        SdkTestSupport.awaitMain { page.get().isFinishing }
        page.destroy()
        assertTrue(closed)

        val events = listOf("rx_c2i_load", "rx_c2i_pre_load", "rx_c2i_load_success", "rx_c2i_show", "rx_c2i_close")
        events.forEach { SdkTestSupport.awaitEvent(it, "1001") }
        val sent = SdkTestSupport.sentEvents().filter { it.optString("unit_id") == "1001" }
        // Every event from load through close carries one request id.
        assertEquals(1, sent.map { it.getString("request_id") }.toSet().size)
        assertEquals("c2i-h5", sent.single { it.getString("event") == "rx_c2i_close" }.getString("offer_id"))
    }

    @Test
    fun aCachedOfferServesUntilItsCacheTimeRunsOut() {
        load("1002")
        assertEquals(1, StandInServer.received(offerRoute).size)

        // Still within 600 s, the second load serves the cached offer without a request.
        assertTrue(load("1002").hasOffer())
        assertEquals("a valid cached offer needs no request", 1, StandInServer.received(offerRoute).size)

        // Backdating the cached offer by 601 s, just past adCacheTime, makes the third load fetch
        // again.
        InteractiveRepository.cacheOffer(InteractiveRepository.getByUnitId("1002")!!.apply { cacheTime -= 601_000 })
        assertTrue(load("1002").hasOffer())
        assertEquals(2, StandInServer.received(offerRoute).size)
    }

    @Test
    fun aFailedLoadIsReportedAndShowAnswersFalse() {
        val noBid = load("1999")
        assertFalse(noBid.hasOffer())
        assertEquals("No Bid", SdkTestSupport.awaitEvent("rx_c2i_load_failure", "1999").getString("msg"))
        var clicked: Boolean? = null
        // With no offer, show answers false at once, so no wait is needed.
        noBid.show({ clicked = it }, {})
        assertEquals(false, clicked)

        load("3001")
        assertEquals("AppId Not Match", SdkTestSupport.awaitEvent("rx_c2i_load_failure", "3001").getString("msg"))

        // Unit 1004 serves an offer priced under a floor of 5.0.
        load("1004", bidFloor = 5.0)
        assertEquals("an offer under the floor is no bid", "No Bid", SdkTestSupport.awaitEvent("rx_c2i_load_failure", "1004").getString("msg"))
    }

    @Test
    fun theDailyRequestCountGrowsOnlyWithAnAnswerOfTheServer() {
        // Pulls the req_times pair out of each recorded body, in order.
        fun sentTimes() = StandInServer.received(offerRoute).map { body -> body.split("&").first { it.startsWith("req_times=") } }
        load("1998")
        load("1998")
        load("3001")
        load("3001")
        // The count rises from 1 to 2 across 1998's answered loads but stays at 1 for 3001, whose
        // loads fail with AppId Not Match.
        assertEquals(listOf("req_times=1", "req_times=2", "req_times=1", "req_times=1"), sentTimes())
    }

    @Test
    fun eachLoadHasItsOwnRequestIdMadeFromTheUserAndTheTime() {
        val from = System.currentTimeMillis()
        load("1997")
        load("1997")
        val to = System.currentTimeMillis()
        // Each load sends several events with one id, so repeats are dropped before counting.
        val ids = SdkTestSupport.sentEvents().filter { it.optString("unit_id") == "1997" }.map { it.getString("request_id") }.distinct()
        assertEquals(2, ids.size)
        // Every millisecond from before the first load to after the second is tried as uid_millis.
        val made = (from..to).map { Encryption.getMD5ForString("${RXSDK.RXUid}_$it") }.toSet()
        assertTrue(ids.all { it in made })
    }
}
