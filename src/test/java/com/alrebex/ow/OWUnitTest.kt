/*
 * Runs the checks every offer-wall unit depends on through the native icon load: how long the wall
 * setting is cached, how each offer-request answer ends a load, the guards that stop a load before
 * any request is sent, and the refusal of a second load while one is running. `startLoad` returns
 * the result holder without waiting, so a test can watch a load still in progress, while `load`
 * waits for its result. Requests are checked through the forms and calls that StandInServer
 * recorded.
 */
package com.alrebex.ow

import android.os.Looper
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.SdkTestSupport
import com.alrebex.cache.database.entity.OWSetting
import com.alrebex.cache.database.repository.ConfigHelper
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.ow.nativeicon.RXOWNativeIcon
import com.alrebex.ow.api.RXWallApi
import com.alrebex.ow.api.RXWallImpl
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

/**
 * What every offer-wall unit rests on, run through the native icon's load: the wall setting, the offer request
 * and the guards before it.
 */
@RunWith(RobolectricTestRunner::class)
class OWUnitTest {

    /**
     * Route of the unit-setting request.
     */
    private val settingRoute = "owsdk-setting.sdk.example/unit/v1"

    @Before
    fun setUp() {
        OwTestSupport.start()
        RXWallApi.setUserId("user-1")
    }

    /**
     * The holder is set to the RXError on failure or to the icon on success.
     */
    private fun startLoad(unitId: String): AtomicReference<Any> {
        val result = AtomicReference<Any>()
        RXSDK.createRXSdkAd().loadOWNativeIcon(unitId, object : RXSdkAd.RXOWNativeIconAdListener {
            override fun failure(adInfo: RXAdInfo, error: RXError) = result.set(error)
            override fun success(adInfo: RXAdInfo, icon: RXOWNativeIcon) = result.set(icon)
        })
        return result
    }

    private fun load(unitId: String): Any = startLoad(unitId).also { r -> SdkTestSupport.awaitMain { r.get() != null } }.get()

    @Test
    fun theWallSettingIsAskedOnceAndKeptForSixHours() {
        // the setting of six hours ago, in the store and in memory
        val old = ConfigHelper.getOWSetting() ?: OWSetting().apply { unitId = "-1" }
        // An end time 1 ms in the past makes the stored setting stale, so the next load has to
        // fetch it again.
        old.cacheEndTime = System.currentTimeMillis() - 1
        ConfigHelper.saveSetting(old)

        assertTrue(load("ow_native_icon_1") is RXOWNativeIcon)
        assertEquals("ow_native_icon_1", SdkTestSupport.forms(settingRoute).single()["unit_id"])
        val setting = RXWallImpl.getInstance().getOWSetting()!!
        assertEquals("Gems", setting.vcName)
        // The new setting lasts six hours, so its end time must lie between 21,540,000 and
        // 21,600,000 ms from now.
        assertTrue(setting.cacheEndTime - System.currentTimeMillis() in 6 * 3_600_000L - 60_000..6 * 3_600_000L)

        // A later load, even for another unit, reuses the cached setting and sends no second
        // setting request.
        load("ow_no_fill")
        assertEquals(1, StandInServer.received(settingRoute).size)
    }

    @Test
    fun eachAnswerOfTheOfferRequestEndsTheLoadAsTheCodeReadsIt() {
        assertEquals(RXError.NOT_BID, load("ow_unknown_unit"))
        assertEquals(RXError.NOT_BID, load("ow_no_fill"))
        // The no-data answer ends with an error whose code is "1".
        assertEquals("1", (load("ow_no_data") as RXError).code)
        assertEquals(RXError.APP_ID_NOT_MATCH, load("ow_other_app"))
        assertEquals(RXError("3001", "unit paused"), load("ow_paused"))
        assertEquals(RXError.SERVE_ERROR, load("ow_maintenance"))
        assertEquals(RXError.AD_ERROR_OFFER, load("ow_no_image"))
        // The first recorded request comes from the first load and carries ad type 14, the unit,
        // the user and the app id.
        val request = SdkTestSupport.forms("owsdk-tracking.sdk.example/request").first()
        assertEquals(listOf("14", "ow_unknown_unit", "user-1", "demo-app-1"), listOf("ad_type", "unit_id", "user_id", "app_id").map { request[it] })
    }

    @Test
    fun noUnitLoadsBeforeInitOrWithoutAUserId() {
        // The user id is cleared both in the instance and in the ow_pref preferences, so it cannot
        // be read back from either place.
        RXWallImpl.getInstance().javaClass.getDeclaredField("mUserId").apply { isAccessible = true }.set(RXWallImpl.getInstance(), "")
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ow_pref", 0).edit().clear().commit()
        assertEquals(RXError.OW_USER_ID_IS_NULL, load("ow_native_icon_1"))

        val initState = RXSDK.initState
        // An init state of 0 stops the load. The saved value is restored in `finally`, so a
        // failing assertion does not leave the SDK uninitialised for later tests.
        RXSDK.initState = 0
        try {
            assertEquals(RXError.OW_REQUEST_FAILED, load("ow_native_icon_1"))
        } finally {
            RXSDK.initState = initState
        }
        // Neither guard lets the load reach the offer request.
        assertTrue(StandInServer.received("owsdk-tracking.sdk.example/request").isEmpty())
    }

    @Test
    fun aLoadWhileOneRunsIsRefusedAndTheRunningOneStillTimesOut() {
        // This load is left running, and the wait only confirms that its request reached the
        // server.
        val first = startLoad("ow_slow_icon")
        SdkTestSupport.awaitMain { StandInServer.received("owsdk-tracking.sdk.example/request").isNotEmpty() }

        // Each further load of the same unit is refused at once with AD_REQUESTING.
        assertEquals(RXError.AD_REQUESTING, load("ow_slow_icon"))
        assertEquals(RXError.AD_REQUESTING, load("ow_slow_icon"))
        // Advancing the main looper's clock by 5 s makes the running load time out. Only its one
        // request was ever sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(RXError.AD_LOAD_TIMEOUT, first.get())
        assertEquals(1, StandInServer.received("owsdk-tracking.sdk.example/request").size)
    }
}
