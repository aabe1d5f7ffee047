package com.alrebex.ow

import android.content.Context
import com.alrebex.SdkTestSupport
import com.alrebex.ow.api.RXWallApi
import com.alrebex.ow.api.RXWallRewardListener
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.bean.AreaDomain
import com.alrebex.ow.core.cache.repository.AreaDomainRepository
import com.alrebex.ow.core.manager.AreaDomainManager
import com.alrebex.ow.core.manager.BalanceManager
import com.alrebex.ow.core.manager.CommonParams
import com.alrebex.ow.core.manager.SessionManager
import com.alrebex.ow.core.manager.TaskManager
import com.alrebex.ow.core.pack.PackageObserverManager
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.tinsot.TinsotSDK
import org.json.JSONObject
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
class OfferWallUserTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = OwTestSupport.start()

    @Test
    fun setUserIdStoresTheIdAndStartsWhatHangsOnIt() {
        // An empty id must start nothing, so no play-time request is expected right after this
        // call.
        RXWallApi.setUserId("")
        assertTrue(StandInServer.received("owsdk.example/v2/my_play_time").isEmpty())

        RXWallApi.setUserId("user-1")
        assertEquals("user-1", context.getSharedPreferences("ow_pref", Context.MODE_PRIVATE).getString("ow_userid", null))
        assertTrue(TinsotSDK.getRuId().isNotEmpty())
        assertTrue(PackageObserverManager.isObserving())
        // The usage service is bound asynchronously, so the test waits until a bound connection
        // appears instead of checking at once.
        SdkTestSupport.awaitMain { shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections.isNotEmpty() }
        // single() also proves the area-domain lookup was sent exactly once for this user.
        assertEquals("user-1", SdkTestSupport.forms("api.offerwall.example/v2/get_area_domain").single()["user_id"])
        assertEquals("user-1", SdkTestSupport.forms("owsdk.example/v2/my_play_time").single()["user_id"])
        assertTrue(SessionManager.hasAvailableTime())
    }

    @Test
    fun theRewardTotalIsTheSumOfGainedRewardsAndItsChangesReachTheListener() {
        RXWallApi.setUserId("user-1")
        // Resets the total to zero before the listener is attached, so this reset is not among the
        // recorded changes.
        BalanceManager.updateBalance(emptyList())
        assertEquals(0L, RXWallApi.getUserRewarded())
        val changes = mutableListOf<Pair<String, Long>>()
        RXWallApi.setOfferWallRewardListener(object : RXWallRewardListener {
            override fun onRewardChanged(userId: String, totalReward: Long) {
                changes += userId to totalReward
            }
        })
        // Two tasks whose my_reward values are 30 and 20, so the expected total is 30 + 20 = 50.
        val tasks = listOf(30, 20).map { OnGoingBean.parseFromJson(JSONObject().put("offer_id", it).put("my_reward", it))!! }

        BalanceManager.updateBalance(tasks)
        // The same tasks again leave the total at 50, and the assertion below expects one
        // notification only, so the listener hears only real changes.
        BalanceManager.updateBalance(tasks)
        assertEquals(listOf("user-1" to 50L), changes)
        assertEquals(50L, RXWallApi.getUserRewarded())
    }

    @Test
    fun theDaysPlayTimeLimitComesFromTheServerAndClosesTimeTasks() {
        RXWallApi.setUserId("user-limit")
        // The server's answer for user-limit leaves no play time, and that answer arrives
        // asynchronously; the timeout is then expected within one day, 1 to 86,400 seconds.
        SdkTestSupport.awaitMain { !SessionManager.hasAvailableTime() }
        assertTrue(SessionManager.UsageAccessChecker.timeoutSeconds() in 1..86_400)

        var perOffer: Map<Int, Long>? = null
        // For another user, the answer's per-offer limits map offer 1001 to 0 available, while the
        // general flag afterwards reads true again.
        SessionManager.fetchTimeLimit("user-locked") { _, limit -> perOffer = limit?.tasksAvailableTime?.associate { it.offerId to it.taskAvailableTime } }
        SdkTestSupport.awaitMain { perOffer != null }
        assertEquals(mapOf(1001 to 0L), perOffer)
        assertTrue(SessionManager.hasAvailableTime())
    }

    @Test
    fun theUsersRegionalHostTakesOverTheTaskAndDeviceUrls() {
        RXWallApi.setUserId("user-eu")
        // The regional host must be cached first, so that the step report and the device check
        // below go to it rather than to the default hosts.
        SdkTestSupport.awaitMain { AreaDomainManager.getCachedAreaDomain()?.domain?.isNotEmpty() == true }

        TaskManager.reportTaskStep("user-eu", "1001", 0, null)
        CommonParams.fetchDeviceState()
        SdkTestSupport.awaitMain { StandInServer.received("owsdk-eu.offerwall.example/devstate").isNotEmpty()
            && StandInServer.received("owsdk-eu.offerwall.example/v2/report_task_step").isNotEmpty() }
        assertEquals("0", SdkTestSupport.forms("owsdk-eu.offerwall.example/v2/report_task_step").single()["step"])
        // Only the host is swapped; the scheme and the path stay as given.
        assertEquals("https://owsdk-eu.offerwall.example/v3/my_task_list",
            AreaDomainManager.applyAreaDomain("https://owsdk.offerwall.example/v3/my_task_list"))
    }

    @Test
    fun anExpiredRegionalHostIsFetchedAgainAndReplaced() {
        // An updateTime one millisecond in the past marks this cached host as already expired.
        AreaDomainRepository.saveAreaDomain(AreaDomain("rx_area_domain", "owsdk-old.offerwall.example", System.currentTimeMillis() - 1))
        // Even when expired, the cached host still rewrites URLs until a refresh replaces it.
        assertEquals("https://owsdk-old.offerwall.example/devstate", AreaDomainManager.applyAreaDomain("https://api.offerwall.example/devstate"))

        AreaDomainManager.refreshAreaDomain("user-eu")
        SdkTestSupport.awaitMain { AreaDomainManager.getCachedAreaDomain()?.domain == "owsdk-eu.offerwall.example" }
        // The new updateTime lies more than 700 minutes (42,000,000 ms) ahead, so it serves as an
        // expiry time.
        assertTrue(AreaDomainManager.getCachedAreaDomain()!!.updateTime > System.currentTimeMillis() + 700 * 60_000L)
        AreaDomainManager.refreshAreaDomain("user-eu")
        // With the host now fresh, the second refresh sends nothing, and the lookup count stays at
        // one.
        assertEquals(1, StandInServer.received("api.offerwall.example/v2/get_area_domain").size)
    }

    @Test
    fun theDeviceStateIsAskedWithTheFingerprintAndJudgesTheDevice() {
        TinsotSDK.init()
        CommonParams.fetchDeviceState()
        SdkTestSupport.awaitMain { CommonParams.getDeviceStateParams().isNotEmpty() }
        // The device-state request carries TinsotSDK's id as fpid.
        assertEquals(TinsotSDK.getRuId(), SdkTestSupport.forms("api.offerwall.example/devstate").single()["fpid"])
        assertEquals(mapOf("status_code" to "0", "device_code" to "0"), CommonParams.getDeviceStateParams())
        // Both codes being "0" leaves the device outside risk control.
        assertFalse(com.alrebex.ow.utils.RiskControlUtils.isRiskDevice())
    }

    @Test
    fun comingBackToTheAppReportsTheStepFinishedMeanwhile() {
        RXWallApi.setUserId("user-back")
        var reported = false
        // The callback shows when the report is done, so the foreground event below can refer to
        // this step.
        TaskManager.reportTaskStep("user-back", "1002", 0) { _, _ -> reported = true }
        SdkTestSupport.awaitMain { reported }

        // Starting an activity stands for the user coming back to the app, which emits
        // ow_back_to_the_app for the offer reported meanwhile.
        Robolectric.buildActivity(android.app.Activity::class.java).setup()
        SdkTestSupport.awaitMain { OwTestSupport.events("ow_back_to_the_app").any { it.optString("offer_id") == "1002" } }
        val event = OwTestSupport.events("ow_back_to_the_app").first { it.optString("offer_id") == "1002" }
        assertEquals(0, event.getInt("step"))
        assertEquals(1, event.getInt("has_task_finished"))
    }
}
