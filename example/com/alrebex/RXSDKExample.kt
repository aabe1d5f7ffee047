/*
 * Runs the SDK's public and engine-level calls in turn, each waited on until its result arrives.
 * `initAndWait` blocks on one init callback, and it is called twice with the consent flag changed
 * in between. For each interstitial unit, `load` is awaited until there is an offer or a
 * load-failure event for that unit. `show` is then awaited until a click callback or a started
 * activity. `HostBanner` plugs into `AdEngine`: `loadAd` ends in `onResponse` or `onRequestError`,
 * and each records `answer` for the wait to see.
 */
package com.alrebex

import com.alrebex.cache.database.entity.OfferBanner
import com.alrebex.cache.database.repository.SettingRepository
import com.alrebex.constants.AdTypeConstants
import com.alrebex.engine.AdEngine
import com.alrebex.engine.InteractiveOfferLoader
import com.alrebex.utils.RedirectResolver
import java.util.concurrent.atomic.AtomicReference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

/**
 * A host app of the ad SDK: inits it without and with the user's GDPR consent, loads and shows interactive
 * offers, resolves an offer's click link, and runs a banner format of its own on the SDK's bidding engine;
 * prints what each call answered.
 */
@RunWith(RobolectricTestRunner::class)
class RXSDKExample {

    /** The host's banner: the SDK's engine bids for it and hands it the served offers. */
    class HostBanner(unitId: String) : AdEngine<OfferBanner>(OfferBanner().apply { this.unitId = unitId }) {
        // Stays null until one of the two callbacks runs; the wait after `loadAd` polls it.
        var answer: String? = null
        override fun getAdType() = AdTypeConstants.AD_TYPE_BANNER
        override fun onResponse(what: String, json: String) {
            answer = "onResponse($json)"
            // The answer is recorded first, then the engine is told the load succeeded.
            onLoadSuccess()
        }
        override fun onRequestError(what: String, error: RXError) {
            answer = "onRequestError($error)"
            // The engine's own error handling still runs after the answer is kept.
            super.onRequestError(what, error)
        }
    }

    private fun initAndWait(appId: String): String {
        // Null until either callback sets it, and the wait below ends on the first non-null value.
        val answer = AtomicReference<String>()
        RXSDK.init(appId, object : RXSDK.RXSDKInitListener {
            override fun onSDKInitSuccess() = answer.set("onSDKInitSuccess()")
            override fun onSDKInitFailure(error: RXError) = answer.set("onSDKInitFailure($error)")
        })
        SdkTestSupport.awaitMain { answer.get() != null }
        return answer.get()
    }

    @Test
    fun initTheAdSdk() {
        SdkTestSupport.start() // the platform creates the SDK's RSDKInitializer provider
        StandInServer.start()

        // The flag is set before `init`, so each of the two inits of the same app id runs under
        // the flag given just before it.
        RXSDK.GDPRAuth = false
        println("GDPRAuth=false: RXSDK.init(\"demo-app-1\") -> ${initAndWait("demo-app-1")}, isInitialized=${RXSDK.isInitialized()}")

        RXSDK.GDPRAuth = true
        println("GDPRAuth=true:  RXSDK.init(\"demo-app-1\") -> ${initAndWait("demo-app-1")}, isInitialized=${RXSDK.isInitialized()}")
        println("RXSDK.RXUid -> ${RXSDK.RXUid}, RXSDK.createRXSdkAd() -> ${RXSDK.createRXSdkAd().javaClass.simpleName}")

        for (unitId in listOf("1004", "1001", "1999")) {
            val loader = InteractiveOfferLoader(AdTypeConstants.AD_TYPE_INTERSTITIAL, unitId, SettingRepository.getIvDefaultSetting(), 0.0)
            loader.load()
            // A failure counts only when its event's `unit_id` matches, so a failure event left
            // from an earlier unit cannot end this unit's wait.
            SdkTestSupport.awaitMain { loader.hasOffer() || SdkTestSupport.sentEvents().any { it["event"] == "rx_c2i_load_failure" && it["unit_id"] == unitId } }
            var clicked: Boolean? = null
            loader.show({ clicked = it }, { println("unit $unitId: closeCallback()") })
            // `show` ends either in the click callback or in starting an activity; the wait ends
            // on whichever comes first.
            SdkTestSupport.awaitMain { clicked != null || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
            // Taking the intent clears it, so the next unit's peek sees only its own; it is null
            // when nothing was started.
            val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // A started activity is shown by its component's short class name, or else by its data
            // string.
            println("unit $unitId: load() -> hasOffer=${loader.hasOffer()}; show() -> clickCallback($clicked), opened ${opened?.run { component?.shortClassName ?: dataString }}")
        }

        val link = "https://sdk.example/click?hops=2&to=puzzle%3A%2F%2Fopen%3Flevel%3D3"
        // The callback prints the type and final URL the resolver gives back for the link.
        RedirectResolver.resolveRedirects(RuntimeEnvironment.getApplication(), link) { type, url -> println("resolveRedirects($link) -> ($type, $url)") }

        for (unitId in listOf("2001", "2002")) {
            // Each unit gets a new banner, so each `answer` starts out null.
            val banner = HostBanner(unitId)
            banner.loadAd()
            SdkTestSupport.awaitMain { banner.answer != null }
            println("HostBanner($unitId).loadAd() -> ${banner.answer}")
        }
    }
}
