package com.alrebex

import android.app.Activity
import android.widget.LinearLayout
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.ow.flowicon.OWFlowConfig
import com.alrebex.out.ow.flowicon.RXOWFlowIconAd
import com.alrebex.out.ow.flowicon.RXOWFlowIconEventListener
import com.alrebex.out.ow.nativeicon.RXOWNativeIcon
import com.alrebex.out.ow.nativeicon.RXOWNativeIconEventListener
import com.alrebex.ow.api.RXWallApi
import com.alrebex.ow.api.RXWallRewardListener
import com.alrebex.ow.nativead.OWRXNativeView
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StandInServer

/**
 * A host app of the offer wall: inits the ad SDK, sets its user's id, floats a flow icon over its activity, loads
 * a native icon and native ads into it, and prints each callback.
 */
@RunWith(RobolectricTestRunner::class)
class OfferWallExample {

    private val answered = AtomicInteger()

    private fun answer(line: String) = println(line).also { answered.incrementAndGet() }

    private val flowEvents = object : RXOWFlowIconEventListener {
        override fun onClick(adInfo: RXAdInfo) = println("flow icon onClick(${adInfo.unitId})")
        override fun onCreateError(adInfo: RXAdInfo, error: RXError) = println("flow icon onCreateError($error)")
        override fun onCreated(adInfo: RXAdInfo) = answer("flow icon onCreated(${adInfo.unitId})")
        override fun onDismiss(adInfo: RXAdInfo) = println("flow icon onDismiss(${adInfo.unitId})")
        override fun onHide(adInfo: RXAdInfo) = println("flow icon onHide(${adInfo.unitId})")
        override fun onShow(adInfo: RXAdInfo) = println("flow icon onShow(${adInfo.unitId})")
        override fun onShowFailure(adInfo: RXAdInfo, error: RXError) = println("flow icon onShowFailure($error)")
    }

    @Test
    fun hostAppShowsTheOfferWallsAds() {
        SdkTestSupport.start() // the platform creates the SDK's RSDKInitializer provider
        StandInServer.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = LinearLayout(activity).also { activity.setContentView(it) }

        RXSDK.init("demo-app-1", object : RXSDK.RXSDKInitListener {
            override fun onSDKInitSuccess() = answer("RXSDK.init -> onSDKInitSuccess()")
            override fun onSDKInitFailure(error: RXError) = answer("RXSDK.init -> onSDKInitFailure($error)")
        })
        SdkTestSupport.awaitMain { answered.get() == 1 }
        RXWallApi.setOfferWallRewardListener(object : RXWallRewardListener {
            override fun onRewardChanged(userId: String, totalReward: Long) = println("onRewardChanged($userId, $totalReward)")
        })
        RXWallApi.setUserId("user-1")
        println("RXWallApi.setUserId(\"user-1\"); getUserRewarded() -> ${RXWallApi.getUserRewarded()}")

        val ads = RXSDK.createRXSdkAd()
        ads.loadOWFlowIcon("ow_flowicon_1", object : RXSdkAd.RXOWFlowIconAdListener {
            override fun failure(adInfo: RXAdInfo, error: RXError) = answer("loadOWFlowIcon -> failure($error)")
            override fun success(adInfo: RXAdInfo, flowIconAd: RXOWFlowIconAd) {
                println("loadOWFlowIcon -> success(${adInfo.unitId})")
                flowIconAd.setOWFlowConfig(OWFlowConfig.Builder().setOWFlowEventListener(flowEvents).setPercentLocation(90, 70).build())
                flowIconAd.show(activity)
            }
        })
        ads.loadOWNativeIcon("ow_native_icon_1", object : RXSdkAd.RXOWNativeIconAdListener {
            override fun failure(adInfo: RXAdInfo, error: RXError) = answer("loadOWNativeIcon -> failure($error)")
            override fun success(adInfo: RXAdInfo, icon: RXOWNativeIcon) {
                icon.setRXOWNativeIconListener(object : RXOWNativeIconEventListener {
                    override fun onAdShowSuccess(adInfo: RXAdInfo) = println("native icon onAdShowSuccess(${adInfo.unitId})")
                })
                answer("loadOWNativeIcon -> success(${adInfo.unitId}), getIconResource() -> ${icon.getIconResource()}")
            }
        })
        ads.loadOWNativeAd(activity, "ow_native_1", 1, object : RXSdkAd.RXOWNativeAdListener {
            override fun failure(adInfo: RXAdInfo, errors: List<RXError>) = answer("loadOWNativeAd -> failure($errors)")
            override fun success(adInfo: RXAdInfo, views: List<OWRXNativeView>) {
                views.forEach { content.addView(it, 320, 180) }
                answer("loadOWNativeAd -> success(${adInfo.unitId}, ${views.size} view(s))")
            }
        })
        SdkTestSupport.awaitMain { answered.get() == 4 }
    }
}
