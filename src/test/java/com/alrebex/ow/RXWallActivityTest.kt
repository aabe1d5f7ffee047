/*
 * Checks the gates that the wall's screen passes before it loads offers, opening the wall as the
 * SDK does and tapping through its dialogs. A device the server flags gets a notice and an error
 * state. Any other device first meets the terms dialog, with a second confirmation after a reject,
 * and then the usage-access dialog, which sends the user to the system settings. Outcomes are
 * confirmed through view visibility, the terms flag in shared preferences, the stat events sent,
 * and whether the offers request reached the server.
 */
package com.alrebex.ow

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.alrebex.SdkTestSupport
import com.alrebex.open.R
import com.alrebex.ow.api.RXWallApi
import com.alrebex.ow.core.manager.CommonParams
import com.tinsot.TinsotSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

/** The gates the wall opens behind, in their order: risk control, the terms of usage, usage access. */
@RunWith(RobolectricTestRunner::class)
class RXWallActivityTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Reflective handle on TinsotSDK's ruId; it is set with a null receiver, so the field is
     * static and its value outlives a single test.
     */
    private val fingerprint = TinsotSDK::class.java.getDeclaredField("ruId").apply { isAccessible = true }

    @Before
    fun setUp() {
        OwTestSupport.start()
        // Every test uses this user id, and the offers request is later checked to carry it.
        RXWallApi.setUserId("user-gates")
    }

    @After
    fun tearDown() {
        // Puts ruId back so later tests in the same process do not start with the flagged value,
        // and destroys the opened walls.
        fingerprint.set(null, "")
        OwTestSupport.closeWalls()
    }

    /**
     * isShown is false for a missing view or for one under a hidden ancestor, so the buttons of a
     * dismissed dialog read as not shown.
     */
    private fun shown(wall: Activity, id: Int) = wall.findViewById<View>(id)?.isShown == true

    /**
     * Idling after the click lets posted UI work, such as dismissing a dialog, run before the next
     * assertion.
     */
    private fun tap(wall: Activity, id: Int) = wall.findViewById<View>(id).performClick().also { OwTestSupport.idle() }

    /**
     * Sets the usage-stats app op for this app's uid, which decides whether usage access counts as
     * granted.
     */
    private fun usageAccess(mode: Int) = shadowOf(context.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, mode)

    private fun termsAccepted() = context.getSharedPreferences("roulax_usp", Context.MODE_PRIVATE).getInt("termes_accept", 0)

    @Test
    fun aDeviceTheServerFlagsMeetsTheCheatNoticeAndNoOffers() {
        // the fingerprint SDK's id of this device is on the server's risk list
        fingerprint.set(null, "fp-flagged-1")
        CommonParams.fetchDeviceState()
        // Waiting for status_code "1" ensures the wall opens with the flag already known.
        SdkTestSupport.awaitMain { CommonParams.getDeviceStateParams()["status_code"] == "1" }

        val wall = OwTestSupport.openWall().get()
        assertTrue(shown(wall, R.id.roulax_wall_cheat_ok))
        assertFalse(shown(wall, R.id.roulax_termes_accept))
        assertTrue(shown(wall, R.id.roulax_discovery_error_nodata))
        tap(wall, R.id.roulax_wall_cheat_ok)
        assertFalse(shown(wall, R.id.roulax_wall_cheat_ok))
        assertFalse(shown(wall, R.id.roulax_termes_accept))
        tap(wall, R.id.roulax_discovery_return)
        assertTrue(wall.isFinishing)
        OwTestSupport.awaitEvents("ow_risk_ppwindow_impression", "ow_risk_ppwindow_click", "ow_risk_back_botton_click")
        // A flagged device never asks for offers.
        assertTrue(StandInServer.received("owsdk.offerwall.example/sdk/v3").isEmpty())
    }

    @Test
    fun rejectedTermsAreAskedAgainUntilAcceptedThenUsageAccessGivenInTheSettingsOpensTheWall() {
        usageAccess(AppOpsManager.MODE_IGNORED)
        val controller = OwTestSupport.openWall()
        val wall = controller.get()
        assertTrue(shown(wall, R.id.roulax_termes_accept))
        tap(wall, R.id.roulax_termes_reject)
        // The confirmation shown after a reject mentions the reward name.
        assertTrue(wall.findViewById<TextView>(R.id.roulax_dialog_secc_termes_content).text.contains("Gems"))
        tap(wall, R.id.roulax_dialog_secc_termes_no)
        assertFalse(shown(wall, R.id.roulax_dialog_secc_termes_no))
        assertTrue(shown(wall, R.id.roulax_termes_accept))
        tap(wall, R.id.roulax_termes_accept)
        assertEquals(1, termsAccepted())

        assertTrue(shown(wall, R.id.roulax_usagestats_accept))
        assertTrue(wall.findViewById<TextView>(R.id.roulax_usagestats_content).text.contains(
            wall.findViewById<TextView>(R.id.roulax_usagestats_appname).text))
        tap(wall, R.id.roulax_usagestats_accept)
        // Accepting only opens the system settings; the access itself is granted below.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(wall).nextStartedActivity.action)
        // back from the settings with usage access given
        usageAccess(AppOpsManager.MODE_ALLOWED)
        // Pausing and resuming replays the return from the settings, after which the wall checks
        // the app op again and loads offers.
        controller.pause().resume()
        SdkTestSupport.awaitMain { wall.findViewById<View>(R.id.roulax_discovery_recyclerview).isShown }
        assertFalse(shown(wall, R.id.roulax_usagestats_accept))
        SdkTestSupport.awaitMain { SdkTestSupport.forms("owsdk.offerwall.example/sdk/v3").isNotEmpty() }
        assertEquals("user-gates", SdkTestSupport.forms("owsdk.offerwall.example/sdk/v3")[0]["user_id"])
        OwTestSupport.awaitEvents("ow_protoc_impression", "ow_protoc_reject_click", "ow_protoc_int_impression", "ow_protoc_int_no_click",
            "ow_protoc_accept_click", "ow_auth_impression", "ow_auth_accept_click")
    }

    @Test
    fun termsRejectedTwiceCloseTheWallAndUsageAccessRefusedLeavesItEmpty() {
        usageAccess(AppOpsManager.MODE_IGNORED)
        val first = OwTestSupport.openWall().get()
        tap(first, R.id.roulax_termes_reject)
        tap(first, R.id.roulax_dialog_secc_termes_yes)
        assertTrue(first.isFinishing)
        // Closing the wall after two rejects stores nothing, so the terms are asked again on the
        // next open.
        assertEquals(0, termsAccepted())

        val wall = OwTestSupport.openWall().get()
        tap(wall, R.id.roulax_termes_accept)
        tap(wall, R.id.roulax_usagestats_reject)
        assertFalse(shown(wall, R.id.roulax_usagestats_accept))
        // Refused usage access leads to the plain empty state, not the error state that a flagged
        // device sees.
        assertTrue(shown(wall, R.id.roulax_discovery_nodata))
        assertFalse(shown(wall, R.id.roulax_discovery_error_nodata))
        OwTestSupport.awaitEvents("ow_protoc_int_yes_click", "ow_auth_reject_click")
        // The impression event carries permission 2 once access has been refused.
        SdkTestSupport.awaitMain { OwTestSupport.events("ow_hp_impression").any { it.optInt("permission") == 2 } }
        assertTrue(StandInServer.received("owsdk.offerwall.example/sdk/v3").isEmpty())
    }
}
