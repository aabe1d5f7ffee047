/*
 * Robolectric tests of RXSDK.init against the StandInServer stub. Before each test, setUp resets
 * the SDK's process-wide state. Each test then calls init through a helper that waits on the main
 * looper for the listener's answer. Finally it checks that result against the requests the server
 * received and the cached settings.
 */
package com.alrebex

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.SettingRepository
import com.alrebex.rcommonlib.utils.SharedPrefUtil
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class RXSDKTest {

    /**
     * The host and path of the settings request; counting the requests received there shows
     * whether init contacted the server.
     */
    private val settingsRoute = "settings.adsdk.example/ad/v1"

    @Before
    fun setUp() {
        SdkTestSupport.start()
        StandInServer.start()
        StandInServer.reset()
        // RXSDK is a process-wide object: each test starts from a process that has not initialised it yet.
        RXSDK.initState = 0
        // settingsReady is private, so reflection puts in a new false AtomicBoolean, as initSdk in
        // SdkTestSupport does.
        RXSDK::class.java.getDeclaredField("settingsReady").apply { isAccessible = true }.set(RXSDK, AtomicBoolean(false))
    }

    /** "success" or the RXError the listener got. */
    private fun init(appId: String): Any {
        // The AtomicReference carries the result from whatever thread runs the listener back to
        // the test thread.
        val result = AtomicReference<Any>()
        RXSDK.init(appId, object : RXSDK.RXSDKInitListener {
            override fun onSDKInitSuccess() = result.set("success")
            override fun onSDKInitFailure(error: RXError) = result.set(error)
        })
        // awaitMain keeps draining the main looper, so callbacks posted there run while the test
        // waits, for up to ten seconds.
        SdkTestSupport.awaitMain { result.get() != null }
        return result.get()
    }

    @Test
    fun initStoresTheServersSettingsAndStartsTheirSixHours() {
        assertEquals("success", init("demo-app-1"))

        assertTrue(RXSDK.isInitialized())
        // single() also asserts that exactly one settings request was made.
        assertTrue(StandInServer.received(settingsRoute).single().contains("app_id=demo-app-1"))
        // The test expects 600 as the cache time stored for unit ow_flowicon_1 after this init.
        assertEquals(600L, SettingRepository.getSettingByUnitId("ow_flowicon_1")?.adCacheTime)
        assertTrue(AppDatabase.getInstance().settingDao().isCacheValid())
    }

    @Test
    fun aValidSettingsCacheInitsWithoutARequest() {
        // A stored setting plus a cache_time of now make the settings cache valid, so init must
        // succeed without asking the server.
        SettingRepository.saveSetting(Setting().apply { unitId = "def_banner" })
        SharedPrefUtil.put(AppLifecycleManager.getInstance().context, "rx_setting", "cache_time", System.currentTimeMillis())

        assertEquals("success", init("demo-app-1"))
        assertTrue(StandInServer.received(settingsRoute).isEmpty())
    }

    @Test
    fun aStatusOtherThanOneFailsTheInit() {
        // unknown-app is the app id for which init is expected to fail with BAD_INIT_RESPONSE.
        assertEquals(RXError.BAD_INIT_RESPONSE, init("unknown-app"))
        assertFalse(RXSDK.isInitialized())
        // Exactly one settings request was made: the failure comes from the reply, not from
        // skipping the request.
        assertEquals(1, StandInServer.received(settingsRoute).size)
    }

    @Test
    fun anEmptyAppIdFailsAtOnce() {
        assertEquals(RXError.EMPTY_APP_ID, init(""))
        assertTrue(StandInServer.received(settingsRoute).isEmpty())
    }

    @Test
    fun withoutGdprConsentInitFailsAndReportsIt() {
        // GDPRAuth is process-wide, so the finally block restores it even when the assertion
        // fails.
        RXSDK.GDPRAuth = false
        try {
            assertEquals(RXError.NO_GDPR_AUTH, init("demo-app-1"))
        } finally {
            RXSDK.GDPRAuth = true
        }
        val statRoute = "sdk-stat.sdkvendor.example/sdk_analytics"
        // The stat report may arrive after the failure callback, so the test waits for it
        // separately.
        SdkTestSupport.awaitMain { StandInServer.received(statRoute).isNotEmpty() }
        val stat = StandInServer.requests(statRoute).getJSONObject(0)
        // The body is message= followed by a JSON array with one key/value entry whose value is an
        // empty JSON object written as a string.
        assertEquals("message=[{\"key\":\"rx_init_failure_no_auth\",\"value\":\"{}\"}]", stat.getString("body"))
        // The report must carry a Dalvik user-agent header.
        assertEquals("Dalvik/2.1.0", stat.getJSONObject("headers").getString("user-agent"))
        assertTrue(StandInServer.received(settingsRoute).isEmpty())
    }
}
