package com.beldaza.h5

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxNetwork
import com.galvedex.sdk.GalveDexSDK
import com.galvedex.sdk.activity.GalveDexPreLoadWebViewActivity
import e.ContextProvider
import org.json.JSONObject
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import sg.bigo.ads.api.BigoNetwork
import stubs.StandInServer
import java.lang.reflect.Proxy
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private val events = CopyOnWriteArrayList<String>()
    private val paid = mutableListOf<String>()
    /**
     * Each call is logged as the method name and its first argument, or the name alone when there
     * are no arguments; every method returns null through the proxy.
     */
    private val listener = Proxy.newProxyInstance(AdListener::class.java.classLoader, arrayOf(AdListener::class.java)) { _, method, args ->
        events += listOfNotNull(method.name, args?.first()).joinToString(" ")
        null
    } as AdListener
    /**
     * MAX revenue is logged as the ad unit id and the revenue, which is how the tests tell which
     * MAX ad was shown.
     */
    private val revenue = MaxAdRevenueListener { paid += "${it.adUnitId} ${it.revenue}" }
    private lateinit var controller: ActivityController<Activity>
    /**
     * activity follows the current controller, which start() and comeBack() replace, and ads reads
     * the singleton again after newProcess has cleared it.
     */
    private val activity get() = controller.get()
    private val ads get() = AdManager.getAdManager()

    @Before
    fun setUp() {
        // Android creates the manifest's providers at process start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(ContextProvider::class.java)
        StandInServer.start()
        StandInServer.reset()
        // GalveDex is marked uninitialised, so each start() produces its start and complete events
        // again.
        GalveDexSDK.setSDKInit(false)
        newProcess()
        MaxNetwork.clear()
        BigoNetwork.clear()
        // The tests compare a MAX revenue times a thousand with a Bigo price, for example 0.002
        // against bids of 2.0 and 3.0.
        MaxNetwork.setRevenue(INTER, 0.002)
        MaxNetwork.setRevenue(REWARD, 0.003)
        MaxNetwork.setRevenue(BANNER, 0.001)
        MaxNetwork.setRevenue(OPEN, 0.004)
        // Bigo bids last an hour unless a test sets MINUTE, which idling a minute then expires.
        BigoNetwork.setBid(BIGO_INTER, 1.5, HOUR)
        BigoNetwork.setBid(BIGO_REWARD, 2.5, HOUR)
        controller = Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun tearDown() {
        // Releases the manager with whichever activity is current, which may be one comeBack()
        // built.
        ads.onDestroy(activity)
    }

    @Test
    fun initCreatesAndLoadsEveryFormat() {
        start()
        assertTrue(events.containsAll(listOf("onInterstitialAdLoaded", "onRewardedLoaded", "onBannerAdLoaded")))
        assertTrue(ads.isInterstitialReady && ads.isRewardReady && ads.isInterstitialBidReady && ads.isRewardBidReady)
        // Init loads one Bigo ad per slot; only the banner has revenue yet, because nothing else
        // has been shown.
        assertEquals(listOf(1.5), ads.bigoInterstitials.map { it.bid.price })
        assertEquals(listOf(2.5), ads.bigoRewardVideos.map { it.bid.price })
        assertEquals(listOf("$BANNER 0.001"), paid)
    }

    @Test
    fun interstitialShowsMaxWithItsRevenueOrTheHigherBigoBid() {
        start()
        ads.showInterstitialAd("")
        idle()
        // paid[0] is the banner from init, so dropping it leaves only the interstitial just shown.
        assertEquals(listOf("$INTER 0.002"), paid.drop(1))
        assertTrue(ads.isInterstitialReady)

        BigoNetwork.setBid(BIGO_INTER, 3.0, HOUR)
        ads.loadInterstitialBidAd()
        idle()
        BigoNetwork.setBid(BIGO_INTER, 1.0, HOUR)
        ads.showInterstitialBidAd("")
        idle()
        // paid holds only MAX revenue, so its size staying at two shows that the Bigo ad was used;
        // the shown 3.0 ad is gone and an ad at the new 1.0 price is there.
        assertEquals("the Bigo ad at 3.0 beats MAX at 2.0", 2, paid.size)
        assertEquals(listOf(1.5, 1.5, 1.0), ads.bigoInterstitials.map { it.bid.price })
        // Now the best Bigo bid, 1.5, is below MAX's 2.0, so MAX is shown.
        ads.showInterstitialBidAd("")
        idle()
        assertEquals("$INTER 0.002", paid.last())
    }

    @Test
    fun rewardedShowsMaxWithItsRewardOrTheHigherBigoBid() {
        // Set before start(), so the rewarded ad loaded at init carries this reward.
        MaxNetwork.setReward(REWARD, 10, "coins")
        start()
        // Loading with player-1 makes the next show report that account.
        ads.loadRewardAd("player-1")
        idle()
        events.clear()
        ads.showRewardAd("")
        idle()
        assertEquals(listOf("onRewardShow", "onRewardedVideoCompleted", "onRewarded", "onRewardAdClosed"), rewardEvents().map { it.substringBefore(' ') })
        val show = json("onRewardShow")
        assertEquals(listOf(REWARD, "player-1", "AppLovin", 0.003), listOf("name", "account", "networkName", "revenue").map { show.get(it) })
        assertEquals(10, json("onRewarded").getInt("rewardAmount"))
        assertEquals("coins", json("onRewarded").getString("rewardLabel"))
        assertEquals("player-1", json("onRewardAdClosed").getString("account"))
        assertEquals("$REWARD 0.003", paid.last())

        BigoNetwork.setBid(BIGO_REWARD, 4.0, HOUR)
        ads.loadRewardBidAd("player-1")
        idle()
        events.clear()
        ads.showRewardBidAd("")
        idle()
        // A Bigo rewarded show gives a single completion event with the argument bigo.
        assertEquals(listOf("onRewardedVideoCompleted bigo"), rewardEvents())
    }

    @Test
    fun bidChoiceTakesTheHighestLiveBigoBidOnlyWhenStrictlyAboveMax() {
        BigoNetwork.setBid(BIGO_REWARD, 3.0, HOUR)
        start()
        ads.showRewardBidAd("")
        idle()
        // 3.0 equals MAX's 0.003 times a thousand.
        assertEquals("a tie goes to MAX", "onRewardShow", rewardEvents().first().substringBefore(' '))

        for (price in listOf(4.0, 2.0)) {
            BigoNetwork.setBid(BIGO_REWARD, price, HOUR)
            ads.loadRewardBidAd("")
        }
        // 4.0 and 2.0 live for an hour and 9.0 for a minute, so once a minute has passed only 9.0
        // has expired and 4.0 is the best live bid.
        BigoNetwork.setBid(BIGO_REWARD, 9.0, MINUTE)
        ads.loadRewardBidAd("")
        idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MINUTE))
        events.clear()
        ads.showRewardBidAd("")
        idle()
        assertEquals("the expired 9.0 is dropped, the highest live bid 4.0 shown", listOf("onRewardedVideoCompleted bigo"), rewardEvents())
        // What remains is the 3.0 from init, the 2.0, and a 9.0 loaded after the show while the
        // network's bid was still 9.0.
        assertEquals(listOf(3.0, 2.0, 9.0), ads.bigoRewardVideos.map { it.bid.price })
    }

    @Test
    fun bidShowWithOnlyExpiredBigoAdsAndNoMaxAdShowsNothing() {
        // With no MAX revenue set, the MAX loads fail, and the one-minute Bigo ads expire before
        // the bid shows.
        MaxNetwork.setRevenue(INTER, null)
        MaxNetwork.setRevenue(REWARD, null)
        BigoNetwork.setBid(BIGO_INTER, 1.5, MINUTE)
        BigoNetwork.setBid(BIGO_REWARD, 2.5, MINUTE)
        start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MINUTE))
        BigoNetwork.clear()
        events.clear()
        ads.showInterstitialBidAd("")
        ads.showRewardBidAd("")
        idle()
        assertTrue(ads.bigoInterstitials.isEmpty() && ads.bigoRewardVideos.isEmpty())
        assertEquals(listOf<String>(), rewardEvents())
    }

    @Test
    fun failedMaxLoadsRetryWithADoublingDelayUpTo64Seconds() {
        MaxNetwork.setRevenue(INTER, null)
        start()
        // Counts interstitial failures that report NO_FILL.
        val failures = { events.count { it == "onInterstitialAdFailed ${MaxNetwork.NO_FILL}" } }
        assertEquals(1, failures())
        // the rewarded ad's load at init resets the back-off the two share
        for ((n, seconds) in listOf(2L, 2, 4, 8, 16, 32, 64, 64).withIndex()) {
            // Each round checks that the next failure has not come 1 ms before its delay ends and
            // has come once it ends, so the delays run 2 s, 2 s, 4 s and on up to 64 s, then stay
            // at 64 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds).minusMillis(1))
            assertEquals(n + 1, failures())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            assertEquals(n + 2, failures())
        }
        MaxNetwork.setRevenue(INTER, 0.002)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64))
        assertTrue(ads.isInterstitialReady)
        // Once MAX fills again, the next retry loads the ad and retryCount goes back to 0.
        assertEquals(0, ads.retryCount)
    }

    @Test
    fun rewardedDisplayFailureUploadsItsErrorData() {
        start()
        MaxNetwork.failNextDisplay(REWARD, MaxError(-23, "show failed", 5, "no renderer"))
        // The creative id is read before the show, from the rewarded MAX ad that will fail to
        // display.
        val creative = ads.rewardMaxAds[0].creativeId
        ads.showRewardAd("")
        idle()
        assertTrue("onRewardAdFailedToShow -23" in events)
        val body = await { StandInServer.received("s.api.gamesdk.example/report/error").firstOrNull() }
        // The decoded data field is a list of key=value pairs joined by '&'; comparing them as a
        // set ignores their order.
        assertEquals(setOf("ad_networkname=AppLovin", "ad_unitid=$REWARD", "ad_creativeid=$creative", "ad_errorcode=-23",
            "ad_mediated_errorcode=5", "ad_errormessage=show failed", "ad_mediated_errormessage=no renderer"),
            URLDecoder.decode(body.removePrefix("data="), "UTF-8").split("&").toSet())
        // A new rewarded ad is ready after the failed display.
        assertTrue(ads.isRewardReady)
    }

    @Test
    fun bannerShowsAtTheBottomOnceAndHides() {
        start()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        ads.showBannerAd()
        // A second show must not add a second view.
        ads.showBannerAd()
        assertEquals(1, content.childCount)
        val params = (content.getChildAt(0) as MaxAdView).layoutParams as FrameLayout.LayoutParams
        // The height is 50 dp converted with the display density and rounded.
        assertEquals(listOf(ViewGroup.LayoutParams.MATCH_PARENT, (50 * activity.resources.displayMetrics.density).roundToInt(), Gravity.BOTTOM),
            listOf(params.width, params.height, params.gravity))
        ads.hideBannerAd()
        assertEquals(0, content.childCount)
    }

    @Test
    fun appOpenAdShowsFromTheSecondLaunchWhenTheAppComesBack() {
        start()
        comeBack()
        ads.showOpenAd()
        idle()
        // In the first process neither coming back nor showOpenAd shows the open ad.
        assertFalse(paid.any { it.startsWith(OPEN) })

        newProcess()
        start()
        comeBack()
        // After newProcess, coming back shows the open ad by itself, and its close is the last
        // event recorded.
        assertEquals("$OPEN 0.004", paid.last())
        assertEquals("onSplashAdClosed", events.last())
        ads.showOpenAd()
        idle()
        // Once that launch is past, showOpenAd shows a second open ad.
        assertEquals(2, paid.count { it.startsWith(OPEN) })
    }

    @Test
    fun flowIconShowsOnceGalveDexIsReadyAndReportsItsEvents() {
        start()
        // Each entry is the code, msg and ext of one GalveDex event; init gives start (1) and then
        // complete (2).
        assertEquals(listOf("1 start ext", "2 complete ext"), galvedex())
        ads.showFlowIconAd()
        // The icon is the first child of the content view; clicking it starts
        // GalveDexPreLoadWebViewActivity from the application.
        activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val page = Robolectric.buildActivity(GalveDexPreLoadWebViewActivity::class.java, intent).setup()
        val web = page.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "galvedex://interaction?event=spin")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "galvedex://close")
        page.pause().stop().destroy()
        val spin = JSONObject().put("placementId", GameApplication.GALVEDEX_PLACEMENT_ID).put("interaction", "spin")
        // The order is click, then the spin interaction with a JSON of the placement id and
        // interaction, then close.
        assertEquals(listOf("3 click ext", "5 spin $spin", "4 close ext"), galvedex().drop(2))
    }

    /** What a new process starts with: no ad manager yet. */
    private fun newProcess() {
        // Sets the private static instance field to null by reflection, so ads no longer refers to
        // the manager that an earlier test or start() used.
        AdManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** The game's start: the ad manager's init, its loads in, GalveDex's init and the icon's placement in. */
    private fun start() {
        // A destroyed activity is replaced, so init always gets a live one.
        if (activity.isDestroyed) controller = Robolectric.buildActivity(Activity::class.java).setup()
        events.clear()
        ads.initAdSdk(activity, listener, revenue)
        // onRewardDownloadPause is taken as the last event that init produces, so waiting for it
        // waits for all of init's loads.
        await { events.firstOrNull { it.startsWith("onRewardDownloadPause") } }
    }

    /** The player leaves the game and comes back to it. */
    private fun comeBack() {
        // The activity goes through pause, stop and destroy, and a new one is built, as when the
        // player returns to the app.
        controller.pause().stop().destroy()
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Keeps only rewarded-ad callbacks and drops loads and events of other formats.
     */
    private fun rewardEvents() = events.filter { it.substringBefore(' ') in REWARD_EVENTS }

    /**
     * Parses the JSON argument of the first event with that name; first() throws if there is none.
     */
    private fun json(event: String) = JSONObject(events.first { it.startsWith("$event ") }.substringAfter(' '))

    /**
     * Each GalveDex callback's argument is JSON with code, msg and ext, flattened here into one
     * string.
     */
    private fun galvedex() = events.filter { it.startsWith("onGalvedexAdListener") }.map { JSONObject(it.substringAfter(' ')) }
        .map { "${it.getInt("code")} ${it.getString("msg")} ${it.getString("ext")}" }

    /**
     * Polls for up to ten seconds, idling the main looper before each try; on timeout the error
     * lists every event recorded.
     */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out; events $events")
    }

    companion object {
        /**
         * The unit ids come from the app's own config, so the networks and the assertions use the
         * ids that the manager loads.
         */
        val INTER: String = AdConfig.GroMoreInterstitialAdUnitId
        val REWARD: String = AdConfig.GroMoreRewrdVideoAdUnitId
        val BANNER: String = AdConfig.GroMoreBannerAdUnitId
        val OPEN: String = GameApplication.MaxAppOpenAdId
        const val BIGO_INTER = "YOUR_BIGO_INTERSTITIAL_SLOT_ID"
        const val BIGO_REWARD = "YOUR_BIGO_REWARD_SLOT_ID"
        /**
         * Bids that live a MINUTE are expired by idling a minute; HOUR bids outlast every idle in
         * these tests, the longest being about 256 s in the retry test.
         */
        const val MINUTE = 60_000L
        const val HOUR = 3_600_000L
        /**
         * Method names that rewardEvents counts as rewarded-ad events.
         */
        val REWARD_EVENTS = setOf("onRewardShow", "onRewardedVideoCompleted", "onRewardAdClosed", "onRewarded", "onRewardAdFailedToShow")
    }
}
