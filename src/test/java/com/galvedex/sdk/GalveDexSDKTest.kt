/*
 * Exercises the GalveDex SDK under Robolectric against StandInServer: init and its preload,
 * placement loading, the entrance icon, the ad pages and event reports. setUp clears the SDK's
 * static state before each test. The listener turns every callback into one string in calls. await
 * drains the main looper until a condition holds. Requests the SDK made are read back from
 * StandInServer by route, and each request's query object is checked. Activities built through
 * start are kept in controllers so tearDown can pause, stop and destroy any a test left running.
 */
package com.galvedex.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.galvedex.sdk.activity.GalveDexPreLoadWebViewActivity
import com.galvedex.sdk.activity.GalveDexWebViewActivity
import d.InteractiveAdManager
import e.ContextProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class GalveDexSDKTest {
    /**
     * Every listener callback in arrival order, one string each such as "hidden galvedex_box 3";
     * tests compare whole slices of it, so the order is part of what they check.
     */
    private val calls = mutableListOf<String>()
    /**
     * Controllers of activities made by start; a test that destroys its own activity removes it
     * with removeLast first, so tearDown does not destroy it twice.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    /**
     * Formats each callback with its placement key and arguments so a sequence can be asserted as
     * one list; onInitFailed records no detail of the Error.
     */
    private val listener = object : GalveDexSDK.GalveDexSDKListener {
        override fun onInitSuccess() { calls += "init" }
        override fun onInitFailed(error: Error) { calls += "initFailed" }
        override fun onInteractiveAdsDisplayed(sk: String) { calls += "displayed $sk" }
        override fun onUserInteraction(sk: String, event: String) { calls += "interaction $sk $event" }
        override fun onInteractiveAdsHidden(sk: String, times: Int) { calls += "hidden $sk $times" }
        override fun onPlacementLoadSuccess(sk: String) { calls += "loaded $sk" }
    }

    /**
     * The SDK keeps its listener, init flag, placement cache and preloaded WebView in static
     * state, so all four are cleared before each test or one test's init would carry into the
     * next.
     */
    @Before
    fun setUp() {
        // Android creates the manifest's providers at process start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(ContextProvider::class.java)
        // start runs for every test, and reset drops the requests recorded by the previous one, so
        // request counts and indices start from zero.
        StandInServer.start()
        StandInServer.reset()
        GalveDexSDK.setListener(null)
        GalveDexSDK.setSDKInit(false)
        InteractiveAdManager.placementCache.clear()
        GalveDexPreLoadWebViewActivity.preloadWebView = null
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
    }

    /**
     * Polls done on the test thread, idling the main looper between checks so callbacks the SDK
     * posted there get to run. It fails with an IllegalStateException listing calls once 10_000 ms
     * pass, and the 10 ms sleep leaves time to background requests.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; calls $calls" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Waits for the first callback of either kind, so the caller can then assert whether it was
     * init or initFailed.
     */
    private fun init(preloadSk: String) {
        GalveDexSDK.setListener(listener)
        GalveDexSDK.init(preloadSk)
        await { calls.isNotEmpty() }
    }

    /**
     * Returns only once the listener reported this placement loaded; a placement that never loads
     * makes it time out.
     */
    private fun load(sk: String, mode: Int, times: Int) {
        GalveDexSDK.loadPlacement(sk, "icon", mode, times)
        await { "loaded $sk" in calls }
    }

    /**
     * Builds the activity, with the intent if one is given, records its controller for tearDown
     * and runs setup so the activity is resumed and visible.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    /**
     * The activity's content frame, where entrance icons are added and where the page activities
     * put their WebView as first child.
     */
    private fun content(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)

    /**
     * Query parameters of the request at index among those recorded for the route; tests take
     * index 1 as the later of two reports.
     */
    private fun query(route: String, index: Int = 0) = StandInServer.requests(route).getJSONObject(index).getJSONObject("query")

    @Test
    fun initNeedsAListenerThenPreloadsThePageWithTheStoredDeviceId() {
        // Without a listener init throws an Error. The id is written to the preferences only after
        // that, so the later init has to read it from there.
        assertThrows(Error::class.java) { GalveDexSDK.init("galvedex_wheel") }
        RuntimeEnvironment.getApplication().getSharedPreferences("galveDex_properties", Context.MODE_PRIVATE)
            .edit().putString("galveDex_2020_gaid", "stored0id").commit()

        init("galvedex_wheel")

        // A single callback, and that one init, shows the preload succeeded.
        assertEquals(listOf("init"), calls)
        assertTrue(GalveDexSDK.isSDKInit())
        assertEquals("stored0id", GalveDexSDK.getGAID())
        val scene = query("service.example/scene")
        assertEquals("galvedex_wheel", scene.getString("sk"))
        assertEquals("stored0id", scene.getString("lzdid"))
        // The preload page goes through loadDataWithBaseURL, so its HTML is read back from the
        // WebView's shadow.
        val page = shadowOf(GalveDexPreLoadWebViewActivity.preloadWebView).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("Lucky Wheel"))
    }

    @Test
    fun initFailsWhenThePreloadPlacementIsUnknown() {
        // An unknown key ends init with initFailed; the SDK stays uninitialised and keeps no
        // preload WebView.
        init("unknown")

        assertEquals(listOf("initFailed"), calls)
        assertFalse(GalveDexSDK.isSDKInit())
        assertNull(GalveDexPreLoadWebViewActivity.preloadWebView)
    }

    @Test
    fun loadsAPlacementAndLeavesAnUnknownOneOut() {
        init("galvedex_wheel")
        // Not awaited: this is one of the two placement requests waited for below, and it must
        // never reach onPlacementLoadSuccess.
        GalveDexSDK.loadPlacement("unknown", "icon", 1, 1)
        load("galvedex_box", 120, 5)
        // Waits for both requests so the unknown one's outcome is settled before the asserts that
        // it was left out.
        await { StandInServer.requests("service.example/placement").length() == 2 }

        assertTrue(GalveDexSDK.isPlacementReady("galvedex_box"))
        assertEquals(5, GalveDexSDK.getPlacementInCache("galvedex_box").times)
        // The two requests may arrive in either order, so the box's one is picked by its sk.
        val box = (0..1).map { query("service.example/placement", it) }.single { it.getString("sk") == "galvedex_box" }
        assertEquals("icon", box.getString("type"))
        assertEquals(GalveDexSDK.getGAID(), box.getString("gaid"))
        assertFalse(GalveDexSDK.isPlacementReady("unknown"))
        assertFalse("loaded unknown" in calls)
    }

    @Test
    fun showsAndHidesTheEntranceIconOfALoadedPlacementOnly() {
        init("galvedex_wheel")
        load("galvedex_box", 1, 1)
        val host = start(Activity::class.java)

        // An unknown placement adds nothing to the host's content view.
        GalveDexSDK.showInteractiveEntrance(host, "unknown", 345f, 50f, 1)
        assertEquals(0, content(host).childCount)
        // Showing the same placement twice still leaves one child, placed at the given x of 345f.
        GalveDexSDK.showInteractiveEntrance(host, "galvedex_box", 345f, 50f, 1)
        GalveDexSDK.showInteractiveEntrance(host, "galvedex_box", 345f, 50f, 1)
        assertEquals(1, content(host).childCount)
        assertEquals(345f, content(host).getChildAt(0).x)
        GalveDexSDK.hideInteractiveEntrance(host, "galvedex_box")
        assertEquals(0, content(host).childCount)
    }

    @Test
    fun entranceClickOpensTheAdPageAndReportsTheClick() {
        init("galvedex_wheel")
        // mode 2 and times 3 come back later: times in the hidden callback, mode in the report
        // sent after close, while the click report carries mode -1.
        load("galvedex_box", 2, 3)
        val host = start(Activity::class.java)
        GalveDexSDK.showInteractiveEntrance(host, "galvedex_box", 0f, 0f, 1)

        // The click starts GalveDexWebViewActivity with the scene url (placement key, device id,
        // preload=1) and sends a click report.
        content(host).getChildAt(0).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(GalveDexWebViewActivity::class.java.name, intent.component!!.className)
        val url = "https://service.example/scene?sk=galvedex_box&lzdid=${GalveDexSDK.getGAID()}&preload=1"
        assertEquals(url, intent.getStringExtra("url"))
        await { StandInServer.requests("service.example/report").length() == 1 }
        assertEquals("click", query("service.example/report").getString("type"))
        assertEquals("-1", query("service.example/report").getString("mode"))

        // The captured intent is fed to a real activity, which loads that url in the WebView it
        // puts first in its content.
        val page = start(GalveDexWebViewActivity::class.java, intent)
        val web = content(page).getChildAt(0) as WebView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "galvedex://interaction?event=open"))
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "galvedex://close"))
        assertTrue(page.isFinishing)
        // Destroying the page triggers the hidden callback and the second report, so it happens
        // here, out of controllers.
        controllers.removeLast().pause().stop().destroy()
        // drop(2) skips "init" and "loaded galvedex_box".
        assertEquals(listOf("displayed galvedex_box", "interaction galvedex_box open", "hidden galvedex_box 3"),
            calls.drop(2))
        await { StandInServer.requests("service.example/report").length() == 2 }
        assertEquals("2", query("service.example/report", 1).getString("mode"))
    }

    @Test
    fun thePreloadPlacementOpensItsPreloadedPage() {
        init("galvedex_wheel")
        // Taken before opening so the page can be checked to show this same WebView.
        val preloaded = GalveDexPreLoadWebViewActivity.preloadWebView

        // Opening the preload placement starts GalveDexPreLoadWebViewActivity, not the ordinary
        // page activity.
        GalveDexSDK.openInteractiveAds("galvedex_wheel", 1, 4)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(GalveDexPreLoadWebViewActivity::class.java.name, intent.component!!.className)
        val page = start(GalveDexPreLoadWebViewActivity::class.java, intent)
        assertSame(preloaded, content(page).getChildAt(0))
        controllers.removeLast().pause().stop().destroy()

        // Destroying the page takes the shared WebView out of its view tree; the hidden callback
        // reports the times of 4 passed to open.
        assertNull(preloaded.parent)
        assertEquals(listOf("init", "displayed galvedex_wheel", "hidden galvedex_wheel 4"), calls)
    }

    @Test
    fun eventReportReachesTheServer() {
        // Runs without init: the report's sk, mode, type and gaid arrive as passed.
        GalveDexSDK.reportPlacementEvent("galvedex_box", "1", "show", "device0")

        await { StandInServer.requests("service.example/report").length() == 1 }
        val report = query("service.example/report")
        assertEquals(listOf("galvedex_box", "1", "show", "device0"),
            listOf("sk", "mode", "type", "gaid").map { report.getString(it) })
    }

    @Test
    fun callsBeforeInitAreRefused() {
        // Started first because showInteractiveEntrance and hideInteractiveEntrance need a host.
        val host = start(Activity::class.java)
        val calls = listOf<() -> Unit>(
            { GalveDexSDK.loadPlacement("galvedex_box", "icon", 1, 1) },
            { GalveDexSDK.showInteractiveEntrance(host, "galvedex_box", 0f, 0f, 1) },
            { GalveDexSDK.hideInteractiveEntrance(host, "galvedex_box") },
            { GalveDexSDK.openInteractiveAds("galvedex_box", 1, 1) },
            { GalveDexSDK.getPlacementInCache("galvedex_box") },
        )
        // Each call throws an Error while the SDK is not initialised, whereas isPlacementReady
        // just answers false.
        calls.forEach { assertThrows(Error::class.java) { it() } }
        assertFalse(GalveDexSDK.isPlacementReady("galvedex_box"))
    }
}
