/*
 * Checks how an AdEngine banner unit bids. A load fetches the unit's template, then posts a bid;
 * the bid's answer either feeds onResponse with the served offers or fails the load with an
 * RXError. BannerEngine records the served JSON and each error, and exposes getLoadState and
 * requestId. The states the tests expect are 3 while a load is under way, 1 after success and 2
 * after failure. setUp zeroes unit 2001's template time so each test's first load fetches the
 * template again, and idleFor advances the main looper's clock, which fires the 5 s timeout and
 * the 1 s retry without real waiting.
 */
package com.alrebex.core

import android.os.Looper
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.SdkTestSupport
import com.alrebex.cache.database.entity.OfferBanner
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.SettingRepository
import com.alrebex.cache.database.repository.TemplateRepository
import com.alrebex.constants.AdTypeConstants
import com.alrebex.engine.AdEngine
import com.alrebex.rcommonlib.nohttp.tools.Encryption
import java.time.Duration
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class BiddingAdUnitTest {

    /** A banner unit as a host's format builds one on the SDK's engine: it takes the bid's offers as served. */
    private class BannerEngine(unitId: String) : AdEngine<OfferBanner>(OfferBanner().apply { this.unitId = unitId }) {
        // Every error reaching onRequestError is kept before the base class handles it, so tests
        // can see which error each bid answer produced.
        val errors = mutableListOf<RXError>()
        var served: String? = null
        val state get() = getLoadState()
        val id get() = requestId

        override fun getAdType() = AdTypeConstants.AD_TYPE_BANNER

        override fun onResponse(what: String, json: String) {
            served = json
            // onLoadSuccess moves the state to 1 and leads to the auto load success event checked
            // below.
            onLoadSuccess()
        }

        override fun onRequestError(what: String, error: RXError) {
            errors += error
            // Calling super keeps the engine's own failure handling: state 2, the fail event and
            // the retry.
            super.onRequestError(what, error)
        }
    }

    private val bidRoute = "sdk.adserver.example/sdk/v1"
    private val templateRoute = "settings.adserver.example/ad/v1"

    @Before
    fun setUp() {
        SdkTestSupport.start()
        StandInServer.start()
        SdkTestSupport.initSdk()
        StandInServer.reset()
        // A template time of 0 makes the stored template count as expired, so the next load
        // requests it.
        TemplateRepository.getTemplate("2001").templateTime = 0
    }

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun aLoadFetchesTheTemplateThenTheBidsOffers() {
        val engine = BannerEngine("2001")
        val from = System.currentTimeMillis()
        engine.loadAd()
        // loadAd returns with the load under way, before any answer.
        assertEquals(3, engine.state)
        SdkTestSupport.awaitMain { engine.state == 1 }

        assertEquals("banner-1", JSONArray(engine.served).getJSONObject(0).getString("offer_id"))
        SdkTestSupport.awaitMain { TemplateRepository.getTemplate("2001").templateTime > 0 }
        val bid = SdkTestSupport.forms(bidRoute).single()
        assertEquals(listOf("demo-app-1", "2", "2001", "0.0"), listOf("app_id", "ad_type", "unit_id", "bid_floor").map { bid[it] })
        assertEquals(10001, TemplateRepository.getTemplate("2001").templateId)
        assertEquals("2001", SdkTestSupport.forms(templateRoute).single()["unit_id"])
        // The request id is the MD5 of the user id and a millisecond time joined by an underscore,
        // for example uid_1234; every millisecond from the start of the test until now is tried.
        assertTrue(engine.id in (from..System.currentTimeMillis()).map { Encryption.getMD5ForString("${RXSDK.RXUid}_$it") })
        assertEquals(engine.id, SdkTestSupport.awaitEvent("rx_banner_auto_load_success", "2001").getString("request_id"))
    }

    @Test
    fun theTemplateIsFetchedAgainOnlyAfterThreeHoursAndEachBidTellsWhatTheUnitHolds() {
        val engine = BannerEngine("2001")
        repeat(2) {
            engine.loadAd()
            // Both conditions are awaited so the second load starts only after the template was
            // saved.
            SdkTestSupport.awaitMain { engine.state == 1 && TemplateRepository.getTemplate("2001").templateTime > 0 }
        }
        assertEquals(1, StandInServer.received(templateRoute).size)
        val held = SdkTestSupport.forms(bidRoute).map { it["cached_offers"]!!.toInt() }
        // cached_offers grows by one from the first bid to the second, as the first success left
        // the unit holding one more offer.
        assertEquals(held[0] + 1, held[1])

        // Moving the time back 3 × 3600_000 + 1000 = 10_801_000 ms puts the template one second
        // past three hours old.
        TemplateRepository.getTemplate("2001").templateTime -= 3 * 3600_000L + 1000
        engine.loadAd()
        SdkTestSupport.awaitMain { engine.state == 1 }
        assertEquals(2, StandInServer.received(templateRoute).size)
    }

    @Test
    fun eachBidAnswerThatServesNothingFailsTheLoadItsOwnWay() {
        // Each unit gets a different bid answer; for unit 2002 the server's own code and message
        // come through as an RXError, while the other units get the SDK's named errors.
        val expected = mapOf(
            "2002" to RXError("2003", "unit paused"), "2003" to RXError.SERVE_ERROR, "2004" to RXError.NOT_BID,
            "2999" to RXError.NOT_BID, "3001" to RXError.APP_ID_NOT_MATCH
        )
        expected.forEach { (unitId, error) ->
            val engine = BannerEngine(unitId)
            engine.loadAd()
            SdkTestSupport.awaitMain { engine.errors.isNotEmpty() }
            // Exactly one error per load, equal to the expected one, after which the state settles
            // at 2.
            assertEquals(unitId, listOf(error), engine.errors)
            assertEquals(2, engine.state)
            assertEquals(error.msg, SdkTestSupport.awaitEvent("rx_banner_auto_load_fail", unitId).getString("msg"))
        }
    }

    @Test
    fun aLoadUnansweredForFiveSecondsTimesOutAndIsRetriedASecondLater() {
        val engine = BannerEngine("2005")
        engine.loadAd()
        // Five seconds of looper time with no answer for unit 2005 fire the timeout and fail the
        // load.
        idleFor(5)
        assertEquals(2, engine.state)
        assertEquals(RXError.AD_LOAD_TIMEOUT.msg, SdkTestSupport.awaitEvent("rx_banner_auto_load_fail", "2005").getString("msg"))
        // One more second starts the retry: the state returns to 3 and a second bid is sent.
        idleFor(1)
        assertEquals(3, engine.state)
        SdkTestSupport.awaitMain { StandInServer.received(bidRoute).size == 2 }
    }

    @Test
    fun aLoadAnsweredOrTimedOutAfterDestroyIsNeitherFailedNorRetried() {
        val unbid = BannerEngine("2004")
        unbid.loadAd()
        // Destroyed right after loadAd: the answer still reaches onRequestError, but the state
        // stays at 3, so the load is neither failed nor retried.
        unbid.destroy()
        SdkTestSupport.awaitMain { unbid.errors.isNotEmpty() }
        assertEquals(3, unbid.state)

        val slow = BannerEngine("2005")
        slow.loadAd()
        slow.destroy()
        // Even once the 5 s timeout has passed, the destroyed engine stays at 3.
        idleFor(5)
        assertEquals(3, slow.state)
    }

    @Test
    fun aUnitWithoutItsOwnSettingTakesTheDefaultOfItsAdType() {
        // Only unit 2004 gets its own setting, arEnable 10; unit 2001 has none and falls back to
        // the banner default.
        SettingRepository.saveSetting(Setting().apply { unitId = "2004"; arEnable = 10 })
        fun bidUnits() = SdkTestSupport.forms(bidRoute).map { it["unit_id"] }
        BannerEngine("2004").onShowStart()
        BannerEngine("2001").onShowStart() // def_banner: ar_enable 30
        // After 10 s only 2004 has bid; 20 s more brings the total to 30 s, when 2001 bids too.
        idleFor(10)
        SdkTestSupport.awaitMain { bidUnits() == listOf("2004") }
        idleFor(20)
        SdkTestSupport.awaitMain { "2001" in bidUnits() }
    }
}
