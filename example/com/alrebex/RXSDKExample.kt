package com.alrebex

import java.util.concurrent.atomic.AtomicReference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandInServer

/**
 * A host app of the ad SDK: inits it without and with the user's GDPR consent and prints what init answered.
 */
@RunWith(RobolectricTestRunner::class)
class RXSDKExample {

    private fun initAndWait(appId: String): String {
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

        RXSDK.GDPRAuth = false
        println("GDPRAuth=false: RXSDK.init(\"demo-app-1\") -> ${initAndWait("demo-app-1")}, isInitialized=${RXSDK.isInitialized()}")

        RXSDK.GDPRAuth = true
        println("GDPRAuth=true:  RXSDK.init(\"demo-app-1\") -> ${initAndWait("demo-app-1")}, isInitialized=${RXSDK.isInitialized()}")
        println("RXSDK.RXUid -> ${RXSDK.RXUid}, RXSDK.createRXSdkAd() -> ${RXSDK.createRXSdkAd().javaClass.simpleName}")
    }
}
