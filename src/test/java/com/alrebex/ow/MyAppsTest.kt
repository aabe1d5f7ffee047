/*
 * Drives RXWallActivity's My Apps screens after seeding a user's offer progress through
 * TaskManager. It checks the ongoing and completed cards, reward totals, locks and countdowns, the
 * Play button, the refresh limit, restored tabs, bus events and the support FAQ. Each test seeds
 * progress with `started`, then opens the wall with `openMyApps`, which sets the user id, accepts
 * the terms and switches to My Apps. Cards are read as the attached children of each RecyclerView.
 * User ids differ between tests, so each test reads only its own task-list requests, and tearDown
 * closes the walls so no activity carries over.
 */
package com.alrebex.ow

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.SdkTestSupport
import com.alrebex.cache.database.repository.ConfigHelper
import com.alrebex.open.R
import com.alrebex.ow.api.RXWallApi
import com.alrebex.ow.api.RXWallRewardListener
import com.alrebex.ow.bus.RXBus
import com.alrebex.ow.bus.RXObserver
import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.core.manager.AreaDomainManager
import com.alrebex.ow.core.manager.TaskManager
import com.alrebex.ow.mvp.RXWallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer

/** My Apps: the user's started offers (Ongoing, Completed), and the support FAQ of each screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MyAppsTest {

    /**
     * The Robolectric application, used for string resources and the package manager.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = OwTestSupport.start()

    @After
    fun tearDown() = OwTestSupport.closeWalls()

    /** The user's progress on earlier days: steps finished (time offers) or events done (event offers). */
    private fun started(userId: String, steps: Map<String, Int> = emptyMap(), events: List<String> = emptyList()) {
        // Counts the server replies, so each report can be waited for before the next one is sent.
        var answers = 0
        // For each time offer, steps 0 up to the given step are reported one at a time, and each
        // reply is awaited before the count is reset. For example, "1001" to 1 reports step 0 and
        // then step 1.
        for ((offer, step) in steps) for (s in 0..step) TaskManager.reportTaskStep(userId, offer, s) { _, _ -> answers++ }.also {
            SdkTestSupport.awaitMain { answers > 0 }.also { answers = 0 }
        }
        // Event offers are all reported at once, and the wait ends when replies equal the number
        // of offers. With no events, the target is 0 and the wait passes at once.
        for (offer in events) TaskManager.reportTaskEvent("ow_wall_icon", userId, offer, 7) { answers++ }
        SdkTestSupport.awaitMain { answers == events.size }
    }

    private fun openMyApps(userId: String): RXWallActivity {
        // The user id is set first, since `taskList` picks a different host for "user-apps".
        RXWallApi.setUserId(userId)
        // The wall opens only after AreaDomainManager holds a cached area domain, so its first
        // task-list request comes after that lookup.
        SdkTestSupport.awaitMain { AreaDomainManager.getCachedAreaDomain() != null }
        val wall = OwTestSupport.openWall().get()
        // The terms are accepted first, and only then is the My Apps tab tapped.
        wall.findViewById<View>(R.id.roulax_termes_accept).performClick()
        wall.findViewById<View>(R.id.roulax_wall_nav_myapps_active).performClick()
        // The wait ends once the task list has been requested and the loading image is either
        // absent or no longer shown.
        SdkTestSupport.awaitMain { StandInServer.received(taskList(userId)).isNotEmpty() && !wall.findViewById<View>(R.id.roulax_wall_loading_img).let { it != null && it.isShown } }
        OwTestSupport.idle()
        return wall
    }

    /**
     * "user-apps" is expected on the owsdk-eu host, and every other user on owsdk.
     */
    private fun taskList(userId: String) = (if (userId == "user-apps") "owsdk-eu" else "owsdk") + ".offerwall.example/v3/my_task_list"

    /**
     * Only rows the RecyclerView has attached are returned, in screen order.
     */
    private fun cards(wall: Activity, list: Int) = wall.findViewById<RecyclerView>(list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /**
     * Reads the text of the TextView with the given id inside one card.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun myAppsListsTheUsersTasksFromItsRegionalHostWithBalanceRewardsAndCompletedExposure() {
        val rewards = mutableListOf<Long>()
        RXWallApi.setOfferWallRewardListener(object : RXWallRewardListener {
            override fun onRewardChanged(userId: String, totalReward: Long) { rewards += totalReward }
        })
        // The seeding reports steps 0–1 for 1001, step 0 for 1002 and steps 0–1 for 1004, plus one
        // event for 1003. The assertions below find 1004 on the completed list and the other three
        // ongoing.
        started("user-apps", steps = mapOf("1001" to 1, "1002" to 0, "1004" to 1), events = listOf("1003"))
        val wall = openMyApps("user-apps")

        // ongoing: the available offers first, then the pending one; the completed one apart
        val ongoing = cards(wall, R.id.roulax_ongoing_rv)
        assertEquals(listOf("Puzzle Quest", "Shop Rush", "Word Farm"), ongoing.map { text(it, R.id.roulax_ongoing_item_title) })
        assertEquals(listOf("20/170 Gems", "80/200 Gems", "Up to 100 Gems"), ongoing.map { text(it, R.id.roulax_ongoing_item_reward_text) })
        assertEquals(listOf("Available", "Available", "Pending"), ongoing.map { text(it, R.id.roulax_task_status) })
        assertEquals(listOf("Reward in 5 mins", "Reach level 10"), ongoing.take(2).map { text(it, R.id.roulax_item_currtask_reward_per_min_type) })
        // 140 is the last total that the reward listener received for this user.
        assertEquals(140L, rewards.last())
        SdkTestSupport.awaitMain { ShadowToast.shownToastCount() > 0 }
        assertEquals("+80", text(ShadowToast.getLatestToast().view!!, R.id.roulax_wall_tf_notification_reward))

        wall.findViewById<View>(R.id.roulax_wall_nav_completed).performClick()
        OwTestSupport.idle()
        // `single()` also asserts that exactly one card is on the completed list.
        val completed = cards(wall, R.id.roulax_completed_rv).single()
        assertEquals("Chess" to "40/40 Gems", text(completed, R.id.roulax_completed_item_title) to text(completed, R.id.roulax_completed_item_reward_text))
        OwTestSupport.awaitEvents("ow_cp_task_impression")
        assertEquals(1004, OwTestSupport.events("ow_cp_task_impression").single().getInt("offer_id"))
        OwTestSupport.awaitEvents("ow_ma_icon_click", "ow_cp_botton_click", "ow_cp_impression")

        // within two minutes, coming back to My Apps loads nothing again; later it does
        wall.findViewById<View>(R.id.roulax_wall_nav_discovery_active).performClick()
        wall.findViewById<View>(R.id.roulax_wall_nav_myapps_active).performClick()
        assertEquals(1, StandInServer.received(taskList("user-apps")).size)
        // This moves the presenter's lastRefreshTime back by the full two minutes. The next visit
        // to My Apps is then late enough to request the task list again.
        OwTestSupport.passTime(wall, "MyAppsFragment", "mPresenter", "lastRefreshTime", 120_000)
        wall.findViewById<View>(R.id.roulax_wall_nav_discovery_active).performClick()
        wall.findViewById<View>(R.id.roulax_wall_nav_myapps_active).performClick()
        SdkTestSupport.awaitMain { StandInServer.received(taskList("user-apps")).size == 2 }
    }

    @Test
    fun ongoingCardsExpandShowTheirStatusCountDownTheirLockAndPlayTheirApp() {
        // The seeding reports step 0 for 1001 and steps 0–1 for 1002. The destructuring below
        // expects the locked 1001 card first and the pending 1002 card second.
        started("user-locked", steps = mapOf("1001" to 0, "1002" to 1))
        val wall = openMyApps("user-locked")
        val (locked, pending) = cards(wall, R.id.roulax_ongoing_rv)
        assertEquals("Puzzle Quest" to "Word Farm", text(locked, R.id.roulax_ongoing_item_title) to text(pending, R.id.roulax_ongoing_item_title))

        // the locked offer counts down to the end of the day's play
        assertTrue(locked.findViewById<View>(R.id.roulax_ongoing_item_big_lock).isShown)
        val countdown = text(locked, R.id.roulax_ongoing_item_big_lock_countdown)
        // The countdown reads as days, hours, minutes and seconds, for example "0D 5H 3M 9S".
        assertTrue(countdown, Regex("\\d+D \\d+H \\d+M \\d+S").matches(countdown))
        // Two idle rounds let the countdown tick. The first card is then read again from the list,
        // and its text has to differ.
        OwTestSupport.idle(2)
        assertNotEquals(countdown, text(cards(wall, R.id.roulax_ongoing_rv)[0], R.id.roulax_ongoing_item_big_lock_countdown))
        cards(wall, R.id.roulax_ongoing_rv)[0].findViewById<View>(R.id.roulax_ongoing_item_big_lock).performClick()

        // the pending one expands to its next steps, the first one done, and tells what pending means
        pending.findViewById<View>(R.id.roulax_ongoing_item_header_container).performClick()
        OwTestSupport.idle()
        // The card is looked up again after it expands, and its step list is read from that card.
        val card = cards(wall, R.id.roulax_ongoing_rv)[1]
        val steps = card.findViewById<RecyclerView>(R.id.roulax_ongoing_item_task_rv).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
        // The first step is marked done and the second is not, matching the step 0 that was
        // reported for 1002.
        assertEquals(listOf("Reward in 2 mins" to true, "Reward in 10 mins" to false),
            steps.map { text(it, R.id.roulax_task_step_desc) to it.findViewById<View>(R.id.roulax_task_step_done).isShown })
        card.findViewById<View>(R.id.roulax_ongoing_item_task_status_container).performClick()
        // The pending explanation appears in the wall's decor view, not inside the card.
        assertEquals(context.getString(R.string.roulax_content_pending), text(wall.window.decorView, R.id.roulax_wall_task_status_ques_content))

        // its app not installed, Play opens its market page; installed, the app itself
        card.findViewById<View>(R.id.roulax_ongoing_item_reward_play_btn_big).performClick()
        // With no app installed, Play sends a market URI addressed to the store package.
        val market = shadowOf(wall).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=com.example.words") to "com.android.vending", market.data to market.`package`)
        // on a device without the store app, its web page opens in the browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        }
        card.findViewById<View>(R.id.roulax_ongoing_item_reward_play_btn_big).performClick()
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.words"), shadowOf(wall).nextStartedActivity.data)
        val launcher = ComponentName("com.example.words", "com.example.words.Main")
        shadowOf(context.packageManager).apply {
            // Once the package exists with a launcher activity, Play starts that activity
            // directly.
            installPackage(PackageInfo().apply { packageName = launcher.packageName })
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        card.findViewById<View>(R.id.roulax_ongoing_item_reward_play_btn_big).performClick()
        assertEquals(launcher, shadowOf(wall).nextStartedActivity.component)
        OwTestSupport.awaitEvents("ow_og_task_time_buttone_click", "ow_og_task_dt_impression", "ow_og_task_dt_botton_click")
    }

    @Test
    fun aWallRecreatedFromItsSavedStateBringsBackItsMyAppsTabs() {
        RXWallApi.setUserId("user-restore")
        val controller = OwTestSupport.openWall()
        controller.get().findViewById<View>(R.id.roulax_termes_accept).performClick()
        controller.get().findViewById<View>(R.id.roulax_wall_nav_myapps_active).performClick()
        // recreate destroys the activity and builds it again from its saved state, so the tabs
        // come back through the system's restore.
        controller.recreate()
        OwTestSupport.idle()
        // the tabs the system made anew keep their config: the ongoing one's support opens the FAQ
        val wall = controller.get()
        wall.findViewById<View>(R.id.roulax_ongoing_support).performClick()
        OwTestSupport.idle()
        assertTrue(wall.findViewById<View>(R.id.roulax_question_rv_1).isShown)
    }

    @Test
    fun pendingOffersStayHiddenWhenTheSettingSaysSoAndATimeOfferWithNoPlayTimeLeftOnlyAsks() {
        // Both offers have only step 0 reported.
        started("user-limit", steps = mapOf("1001" to 0, "1002" to 0))
        // The cached setting is changed before the wall opens. With pendingShow set to 2, only the
        // Puzzle Quest card is listed and its status row stays hidden.
        ConfigHelper.getOWSetting()!!.pendingShow = 2
        val wall = openMyApps("user-limit")
        val card = cards(wall, R.id.roulax_ongoing_rv).single()
        assertEquals("Puzzle Quest", text(card, R.id.roulax_ongoing_item_title))
        assertFalse(card.findViewById<View>(R.id.roulax_ongoing_item_task_status_container).isShown)

        // Tapping the per-minute reward on an offer with no play time left opens a dialog instead
        // of an app. Confirming closes the dialog and still starts nothing.
        card.findViewById<View>(R.id.roulax_ongoing_item_reward_per_min).performClick()
        OwTestSupport.idle()
        assertNull(shadowOf(wall).peekNextStartedActivity())
        wall.findViewById<View>(R.id.roulax_dialog_myapps_timelimit_confirm).performClick()
        assertNull(wall.findViewById(R.id.roulax_dialog_myapps_timelimit_confirm))
        assertNull(shadowOf(wall).peekNextStartedActivity())
        OwTestSupport.awaitEvents("ow_og_total_time_ppwindow_impression", "ow_og_total_time_ppwindow_confirm_click")
    }

    @Test
    fun theCoresBusEventsUpdateMyAppsAndEachScreensSupportOpensTheFaq() {
        started("user-bus", steps = mapOf("1002" to 0))
        val wall = openMyApps("user-bus")
        // The two steps carry rw 30 and 70. That is where the 100 in "30/100 Gems" below comes
        // from, with 30 already earned.
        val tasks = """[{"sid":1,"val":2,"rw":30,"type":1},{"sid":2,"val":10,"rw":70,"type":1}]"""
        // a step the usage scan finished (ma_rlt) updates the card at once; an event task ended (ma_rle) and a time lock run out (cd_frl) reload
        RXBus.getObservable("ma_rlt").post(UsageBean("com.example.words", "", 120_000, 1002, 1, tasks, 30, 1, 2))
        OwTestSupport.idle()
        assertEquals("30/100 Gems", text(cards(wall, R.id.roulax_ongoing_rv).single(), R.id.roulax_ongoing_item_reward_text))
        // The ma_rlt update changes the card without a new task-list request.
        assertEquals(1, StandInServer.received(taskList("user-bus")).size)
        RXBus.getObservable("ma_rle").post(true)
        SdkTestSupport.awaitMain { StandInServer.received(taskList("user-bus")).size == 2 }
        RXBus.getObservable("cd_frl").post(true)
        SdkTestSupport.awaitMain { StandInServer.received(taskList("user-bus")).size == 3 }
        // After the reloads, the card again shows the text the server gave it.
        assertEquals("Up to 100 Gems", text(cards(wall, R.id.roulax_ongoing_rv).single(), R.id.roulax_ongoing_item_reward_text))

        // the FAQ: three sections, an answer shown on a tap, gone with back; the same from each screen's support text
        for ((tab, support) in listOf(R.id.roulax_wall_nav_ongoing to R.id.roulax_ongoing_support, R.id.roulax_wall_nav_completed to R.id.roulax_completed_support_2,
                R.id.roulax_wall_nav_discovery_active to R.id.roulax_discovery_support)) {
            wall.findViewById<View>(tab).performClick()
            wall.findViewById<View>(support).performClick()
            OwTestSupport.idle()
            val sections = listOf(R.id.roulax_question_rv_1, R.id.roulax_question_rv_2, R.id.roulax_question_rv_3).map { wall.findViewById<RecyclerView>(it) }
            // The three FAQ sections hold 1, 4 and 4 questions on every screen.
            assertEquals(listOf(1, 4, 4), sections.map { it.childCount })
            val question = sections[1].getChildAt(0)
            assertFalse(question.findViewById<View>(R.id.roulax_qa_answer).isShown)
            question.performClick()
            OwTestSupport.idle()
            assertTrue(sections[1].getChildAt(0).findViewById<View>(R.id.roulax_qa_answer).isShown)
            // Back removes the whole FAQ, so its first section can no longer be found.
            wall.findViewById<View>(R.id.btn_question_back).performClick()
            assertEquals(null, wall.findViewById(R.id.roulax_question_rv_1))
        }
        SdkTestSupport.awaitMain { OwTestSupport.events("ow_sp_impression").size == 3 && OwTestSupport.events("ow_sp_answer_click").size == 3 }
        assertEquals("discovery", OwTestSupport.events("ow_sp_answer_click")[0].getString("section"))
        // another listener on the same key still hears it once the wall is gone
        val heard = mutableListOf<Any?>()
        // Records every value posted on the key this observer is registered to.
        val listener = object : RXObserver<Any?>() { override fun onChanged(value: Any?) { heard += value } }
        RXBus.getObservable("ma_rle").registerVersionedObserver(listener)
        // Closing the walls leaves this observer registered, and the post below checks that it
        // still hears the key.
        OwTestSupport.closeWalls()
        RXBus.getObservable("ma_rle").post(true)
        SdkTestSupport.awaitMain { heard == listOf<Any?>(true) }
        // Unregistering keeps later posts on ma_rle from reaching this list.
        RXBus.getObservable("ma_rle").unregisterObserver(listener)
    }
}
