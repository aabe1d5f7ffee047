/*
 * Drives click handling on Robolectric against StandInServer. Each test loads an interactive offer
 * for a unit whose served answer picks the click behaviour, shows it, and then checks three
 * things: the intent the application started, the requests the server recorded, and the boolean
 * handed to the click callback. The helpers chain: loaded waits until the offer is held,
 * showAndAwaitClick shows it and runs the main looper until the callback fires, and
 * startedActivity pops the next recorded intent. The last test calls ClickController directly,
 * drives the page's JavaScript bridge by reflection and checks both listeners through recording
 * proxies.
 */
package com.alrebex.click2

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.ViewGroup
import android.webkit.WebView
import com.alrebex.SdkTestSupport
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.InteractiveRepository
import com.alrebex.click2.listener.AdInteractionListener2
import com.alrebex.click2.listener.ClickJumpListener
import com.alrebex.core.interactivead.InteractiveAdActivity
import com.alrebex.engine.InteractiveOfferLoader
import java.io.File
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class ClickControllerTest {

    /**
     * Route under which StandInServer files click link requests; counting its entries shows how
     * often the click link was called.
     */
    private val clickRoute = "sdk.example/click"

    @Before
    fun setUp() {
        SdkTestSupport.start()
        StandInServer.start()
        SdkTestSupport.initSdk()
        // Reset runs after the SDK has started, so the counts asserted below start from what the
        // test itself sends.
        StandInServer.reset()
    }

    /** A loader holding the unit's offer from the stand-in server. */
    private fun loaded(unitId: String) = InteractiveOfferLoader(287, unitId, Setting().apply { adCacheTime = 600 }, 0.0).apply {
        // load returns before the offer arrives; the wait on the next line is what makes the
        // returned loader ready to show.
        load()
        SdkTestSupport.awaitMain { hasOffer() }
    }

    /** Shows the loaded offer and returns what its click callback got. */
    private fun showAndAwaitClick(unitId: String): Boolean {
        // Null until the click callback runs, so the wait can tell no answer yet from an answer of
        // false.
        var clicked: Boolean? = null
        // The second lambda is the close callback, not needed here.
        loaded(unitId).show({ clicked = it }, {})
        SdkTestSupport.awaitMain { clicked != null }
        return clicked!!
    }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each call yields the next
     * started activity, or null when none is left.
     */
    private fun startedActivity(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Records each call as "name[args]". */
    private inline fun <reified T> recorder(calls: MutableList<String>): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += method.name + args.orEmpty().filter { it is String || it is Int }.toList()
            // The proxy answers every call with null, which suits listener methods that return
            // nothing; only String and Int arguments are kept, so onProgress with 60 is recorded
            // as onProgress[60] and a call without arguments as onStart[].
            null
        } as T

    @Test
    fun aDeepLinkOfferOpensItsLink() {
        // Unit 1004's offer answers true and opens its deep link in a VIEW intent.
        assertTrue(showAndAwaitClick("1004"))
        val opened = startedActivity()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("puzzle://open?level=3", opened.dataString)
    }

    @Test
    fun aMarketOfferCallsItsClickLinkThenOpensTheMarket() {
        assertTrue(showAndAwaitClick("1002"))
        // Each recorded request is a JSON object whose method field shows the click link was
        // called with GET.
        val click = StandInServer.requests(clickRoute).getJSONObject(0)
        assertEquals("GET", click.getString("method"))
        assertEquals("the 302 of the click link counts: no hop is followed", 1, StandInServer.requests(clickRoute).length())
        assertEquals("market://details?id=com.example.puzzle", startedActivity().dataString)
    }

    @Test
    fun aMarketOfferWithoutPackageFallsBackToOpeningItsClickLink() {
        assertTrue(showAndAwaitClick("1005"))
        // With no package to build a market link from, the click link itself is opened.
        assertEquals("https://sdk.example/click?offer=c2i-market-nopackage", startedActivity().dataString)
    }

    @Test
    fun anApkOfferWhoseDownloadFailsAnswersFalse() {
        assertFalse(showAndAwaitClick("1006"))
        assertEquals("the download was tried", 1, StandInServer.requests("sdk.example/download").length())
    }

    @Test
    fun anApkOfferIsDownloadedAndInstalledThenLaunchedOnceInstalled() {
        // The same loader is shown twice, so the second click finds the APK the first one saved.
        val loader = loaded("1003")
        var clicked: Boolean? = null
        loader.show({ clicked = it }, {})
        SdkTestSupport.awaitMain { clicked != null }
        assertEquals(true, clicked)
        val install = startedActivity()
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent's last path segment names the file, looked up under rx_download in
        // the app's external files directory.
        val apk = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "rx_download/" + install.data!!.lastPathSegment)
        // The saved APK must match, byte for byte, the file of that name in the server's data
        // directory, named by a system property.
        assertEquals(File(System.getProperty("stub.server.data"), "alrebex_com.example.puzzle.apk").readBytes().toList(), apk.readBytes().toList())

        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val launcher = ComponentName("com.example.puzzle", "com.example.puzzle.MainActivity")
        // A launcher activity for com.example.puzzle makes the package appear installed to the
        // shadowed PackageManager, so the next click launches it.
        packages.addActivityIfNotPresent(launcher)
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // Cleared so the wait below ends on the second show's answer, not the first's.
        clicked = null
        loader.show({ clicked = it }, {})
        SdkTestSupport.awaitMain { clicked != null }
        assertEquals(launcher, startedActivity().component)
        assertEquals("the downloaded APK is not fetched again", 1, StandInServer.requests("sdk.example/download").length())
    }

    @Test
    fun theInteractivePageReportsItsEventsAndAnAdSelectedInItJumps() {
        // The offer cache persists between tests, so the unit's stored offer is removed before a
        // fresh load.
        InteractiveRepository.deleteByUnitId("1001")
        loaded("1001")
        val offer = InteractiveRepository.getByUnitId("1001")!!
        val jumps = mutableListOf<String>()
        val page = mutableListOf<String>()
        // Each listener is a recording proxy, so jumps and page fill with the calls made on them.
        ClickController("1001").handleClick(offer, recorder<ClickJumpListener>(jumps), recorder<AdInteractionListener2>(page))

        val activity = Robolectric.buildActivity(InteractiveAdActivity::class.java, startedActivity()).setup()
        val webView = activity.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // Page script calls the object registered under this name; pageCalls invokes its methods
        // by name through reflection, and single requires that name to be unique.
        val bridge = shadowOf(webView).getJavascriptInterface("_radsdk_inner_bridge_kit")
        fun pageCalls(name: String, vararg args: Any?) =
            bridge.javaClass.methods.single { it.name == name }.apply { isAccessible = true }.invoke(bridge, *args)
        pageCalls("onH5PageLoadSuccess")
        pageCalls("onProgress", 60)
        pageCalls("onRewarded")
        val marketClick = "https://sdk.example/click?hops=1&to=market%3A%2F%2Fdetails%3Fid%3Dcom.example.puzzle"
        // The third argument is a click link whose to parameter holds the encoded market URL; the
        // controller calls that link and then opens the market page.
        pageCalls("onAdSelected", "p1", "com.example.puzzle", marketClick, 2, "", "c2i-market", "")
        // Neither the click request nor the market activity exists yet when onAdSelected returns,
        // so each is awaited.
        SdkTestSupport.awaitMain { StandInServer.requests(clickRoute).length() > 0 }
        SdkTestSupport.awaitMain { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals("market://details?id=com.example.puzzle", startedActivity().dataString)
        pageCalls("close")
        SdkTestSupport.awaitMain { activity.get().isFinishing }
        activity.destroy()

        // onStart must come first; the remaining jump calls must be the click-link success
        // followed by the target-jump success, in that order.
        assertEquals("onStart[]", jumps.first())
        assertEquals(listOf("onClickJumpSuccess[]", "onJump2TargetSuccess[]"), jumps.filter { it != "onStart[]" })
        // The page listener sees the show and the page start, then each bridge call in the order
        // made, and finally the close.
        assertEquals(
            listOf(
                "onInteractiveShowSuccess[]", "onH5PageLoadStart[]", "onH5PageLoadSuccess[]", "onProgress[60]", "onRewarded[]",
                "onAdSelected[p1, com.example.puzzle, $marketClick, 2, , c2i-market, ]", "onAdClosed[]"
            ), page
        )
    }
}
