/*
 * Exercises the offerwall's Discovery screen in RXWallActivity on a fixed 411×891 dp screen:
 * listing offers, paging by pulling up, refreshing by pulling down, exposure tracking, the detail
 * view, Play and the install that starts a task. openAcceptedWall sets the user id, opens the
 * wall, accepts the terms when that button is shown, and waits until the list has rows or the
 * no-data view shows. titles reads each laid-out card's name from either of two card layouts, card
 * finds a card by that title, and offsets lists the offset of each list request in order, which
 * shows how many pages were asked for. Each test starts with OwTestSupport.start and closes its
 * walls afterwards.
 */
package com.alrebex.ow

import android.app.Activity
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.SdkTestSupport
import com.alrebex.open.R
import com.alrebex.ow.api.RXWallApi
import com.alrebex.ow.api.RXWallRewardListener
import com.alrebex.ow.core.cache.repository.FilterUsageStatsRepository
import com.alrebex.ow.core.cache.repository.UnActionTaskRepository
import com.alrebex.ow.core.manager.ExposureManager
import com.alrebex.ow.mvp.RXWallActivity
import com.alrebex.ow.widget.refresh.PullRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer

/** The Discovery screen: the offers the user can start, their detail and Play. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DiscoveryTest {

    /**
     * A getter, so each use reads the application Robolectric currently holds.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = OwTestSupport.start()

    @After
    fun tearDown() = OwTestSupport.closeWalls()

    private fun openAcceptedWall(userId: String): ActivityController<RXWallActivity> {
        RXWallApi.setUserId(userId)
        val controller = OwTestSupport.openWall()
        // ?. skips the click when the terms button is not in the layout.
        controller.get().findViewById<View>(R.id.roulax_termes_accept)?.performClick()
        // Either outcome ends the wait, so a wall with nothing to show can be opened too.
        SdkTestSupport.awaitMain { list(controller.get()).childCount > 0 || controller.get().findViewById<View>(R.id.roulax_discovery_nodata).isShown }
        return controller
    }

    private fun list(wall: Activity) = wall.findViewById<RecyclerView>(R.id.roulax_discovery_recyclerview)

    /**
     * Card titles sit in roulax_discovery_item_name or, in the other card layout,
     * roulax_discovery_item_name_tv; only cards currently laid out as children are read.
     */
    private fun titles(wall: Activity) = (0 until list(wall).childCount).map { list(wall).getChildAt(it) }
        .map { (it.findViewById<TextView>(R.id.roulax_discovery_item_name) ?: it.findViewById(R.id.roulax_discovery_item_name_tv)).text.toString() }

    /**
     * A missing title gives indexOf -1, and getChildAt(-1) returns null.
     */
    private fun card(wall: Activity, title: String) = list(wall).getChildAt(titles(wall).indexOf(title))

    private fun pullUp(wall: Activity) {
        // Scrolling to the bottom first makes the upward drag a pull to load more rather than a
        // scroll.
        wall.findViewById<NestedScrollView>(R.id.roulax_discovery_scrollview).apply { scrollTo(0, getChildAt(0).height) }
        // A negative distance pulls up; the tests use a positive one to pull down and refresh.
        OwTestSupport.drag(refresh(wall), -400f)
    }

    private fun refresh(wall: Activity) = wall.findViewById<NestedScrollView>(R.id.roulax_discovery_scrollview).parent as PullRefreshLayout

    private fun offsets() = SdkTestSupport.forms("owsdk.offerwall.example/sdk/v3").map { it["offset"] }

    @Test
    fun theWallListsTheOffersOfAppsNeitherInstalledNorUsedTenAtATimeByPriceAndReportsTheSeenOnes() {
        // com.example.words is installed and com.example.golf was in the foreground ten minutes
        // ago, so both of their offers are filtered out.
        OwTestSupport.install("com.example.words")
        val lastUse = System.currentTimeMillis() - 600_000
        shadowOf(context.getSystemService(UsageStatsManager::class.java)).apply {
            addEvent("com.example.golf", lastUse - 3_000_000, UsageEvents.Event.MOVE_TO_FOREGROUND)
            addEvent("com.example.golf", lastUse, UsageEvents.Event.MOVE_TO_FOREGROUND)
        }
        val wall = openAcceptedWall("user-list").get()

        // the first page lost two offers to the filters, so the next page was asked for too
        assertEquals(listOf("0", "10"), offsets())
        // The first list request carries the user, the wall's unit and ad type 15.
        assertEquals(listOf("user-list", "ow_wall_icon", "15"),
            SdkTestSupport.forms("owsdk.offerwall.example/sdk/v3")[0].let { listOf(it["user_id"], it["unit_id"], it["ad_type"]) })
        assertEquals(listOf("Shop Rush", "Puzzle Quest", "Solitaire", "Racing", "Farm", "Chess", "Sudoku", "Bingo", "Snooker", "Pinball"), titles(wall))
        // Only golf's latest foreground event is kept, at lastUse, not the one 3_000_000 ms
        // earlier.
        assertEquals(listOf("com.example.golf" to lastUse), FilterUsageStatsRepository.getRecentUsageStats().map { it.packageName to it.usageTime })
        val first = card(wall, "Puzzle Quest")
        assertEquals("Up to 170 Gems", first.findViewById<TextView>(R.id.roulax_discovery_item_totalreward_text).text.toString())
        assertEquals("Reward in 1 mins", first.findViewById<TextView>(R.id.roulax_item_currtask_reward_per_min_type).text.toString())

        // a card seen whole for 3 s is reported, with its impression URL
        SdkTestSupport.awaitMain { OwTestSupport.tracked().any { it.optString("ev") == "impression" } }
        // The one impression reported is offer 1003 on card 1.
        assertEquals(listOf("1003" to "1"), OwTestSupport.tracked().filter { it.optString("ev") == "impression" }.map { it.getString("offer_id") to it.getString("card_id") })
        OwTestSupport.awaitEvents("ow_hp_task_impression")
        assertEquals("1003", OwTestSupport.events("ow_hp_task_impression").single().getString("offer_id"))

        pullUp(wall)
        // The first pull up appends Darts and Mahjong after the ten cards.
        assertEquals(listOf("Darts", "Mahjong"), titles(wall).drop(10))
        pullUp(wall)
        SdkTestSupport.awaitMain { ShadowToast.getTextOfLatestToast() == "No more data" }
        // Both pulls together added just one request, at offset 14, and the list ends at 12 cards.
        assertEquals(listOf("0", "10", "14"), offsets())
        assertEquals(12, list(wall).childCount)
    }

    @Test
    fun anOffersDetailPlaysItThroughItsClickLinkAndItsInstallStartsItsTask() {
        val rewards = mutableListOf<Long>()
        // Collects each reward total reported for the user.
        RXWallApi.setOfferWallRewardListener(object : RXWallRewardListener {
            override fun onRewardChanged(userId: String, totalReward: Long) { rewards += totalReward }
        })
        val wall = openAcceptedWall("user-play").get()
        // The card's detail button opens the detail view inside the same activity.
        card(wall, "Shop Rush").findViewById<View>(R.id.roulax_discovery_item_todetail).performClick()
        OwTestSupport.idle()
        assertEquals("Shop Rush", wall.findViewById<TextView>(R.id.roulax_task_detail_name).text.toString())
        assertEquals("Up to 200 Gems", wall.findViewById<TextView>(R.id.roulax_task_detail_totalreward_text).text.toString())
        val steps = wall.findViewById<RecyclerView>(R.id.roulax_task_detail_rv)
        assertEquals(listOf("Reach level 5", "Reach level 10"),
            (0 until steps.childCount).map { steps.getChildAt(it).findViewById<TextView>(R.id.roulax_task_step_desc).text.toString() })

        OwTestSupport.aMinuteLater()
        wall.findViewById<View>(R.id.roulax_task_detail_layout_playnow).performClick()
        // The market page opens only after the click link has answered, so the test waits for it.
        SdkTestSupport.awaitMain { shadowOf(wall).peekNextStartedActivity() != null }
        // the click link's redirect is followed to the app's market page
        assertEquals(Uri.parse("market://details?id=com.example.shop"), shadowOf(wall).nextStartedActivity.data)
        val click = StandInServer.requests("owsdk-tracking.sdk.example/click").getJSONObject(0).getJSONObject("query")
        // The click request carries the played card's offer id, card id and ad type.
        assertEquals(listOf("1003", "1", "15"), listOf(click.getString("offer_id"), click.getString("card_id"), click.getString("ad_type")))
        // Playing stores a task for campaign 1003 in UnActionTaskRepository under the wall's unit
        // id.
        assertEquals("ow_wall_icon", UnActionTaskRepository.getEffectiveUnActionTasks().single { it.campaignId == "1003" }.unitId)
        wall.findViewById<View>(R.id.roulax_task_detail_close).performClick()
        // Closing removes the detail views from the hierarchy.
        assertNull(wall.findViewById(R.id.roulax_task_detail_name))

        // the app gets installed: its first event is reported, its card leaves Discovery and My Apps shows the reward
        OwTestSupport.install("com.example.shop")
        // The wall reacts to this PACKAGE_ADDED broadcast, sent once the package is installed.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.shop")))
        // Both the card's removal and a reward total of 80 must happen before going on.
        SdkTestSupport.awaitMain { "Shop Rush" !in titles(wall) && rewards.lastOrNull() == 80L }
        assertEquals("1003", SdkTestSupport.forms("owsdk.example/sdk/report_task_event").single()["offer_id"])
        SdkTestSupport.awaitMain { ShadowToast.shownToastCount() > 0 }
        // The toast has a custom view; its reward number and reward name, joined by a space, read
        // +80 Gems.
        val toast = ShadowToast.getLatestToast().view!!
        assertEquals("+80 Gems", "${toast.findViewById<TextView>(R.id.roulax_wall_tf_notification_reward).text} " +
            toast.findViewById<TextView>(R.id.roulax_wall_tf_notification_reward_name).text)
        OwTestSupport.awaitEvents("task_jump_success", "ow_hp_task_dt_botton_click")
    }

    @Test
    fun withNoPlayTimeLeftATimeOfferAsksFirstAndPlaysOnConfirm() {
        val wall = openAcceptedWall("user-limit").get()
        // With no play time left, the card's reward button opens a confirm dialog instead of
        // playing.
        card(wall, "Puzzle Quest").findViewById<View>(R.id.roulax_discovery_task_reward).performClick()
        OwTestSupport.idle()
        assertTrue(wall.findViewById<View>(R.id.roulax_dialog_discovery_timelimit_confirm).isShown)
        assertNull(shadowOf(wall).peekNextStartedActivity())

        wall.findViewById<View>(R.id.roulax_dialog_discovery_timelimit_confirm).performClick()
        SdkTestSupport.awaitMain { shadowOf(wall).peekNextStartedActivity() != null }
        // Confirm closes the dialog and plays, opening the market page.
        assertNull(wall.findViewById(R.id.roulax_dialog_discovery_timelimit_confirm))
        assertEquals(Uri.parse("market://details?id=com.example.puzzle"), shadowOf(wall).nextStartedActivity.data)
        OwTestSupport.awaitEvents("ow_hp_task_botton_click", "ow_hp_total_time_ppwindow_impression", "ow_hp_total_time_ppwindow_confirm_click")
        // The button click event marks this case with limittime_type 1.
        assertEquals(1, OwTestSupport.events("ow_hp_task_botton_click").single().getInt("limittime_type"))

        // the detail's Play reports the same
        card(wall, "Puzzle Quest").findViewById<View>(R.id.roulax_discovery_item_todetail).performClick()
        OwTestSupport.idle()
        OwTestSupport.aMinuteLater()
        wall.findViewById<View>(R.id.roulax_task_detail_layout_playnow).performClick()
        OwTestSupport.awaitEvents("ow_hp_task_dt_botton_click")
        assertEquals(1, OwTestSupport.events("ow_hp_task_dt_botton_click").single().getInt("limittime_type"))
    }

    @Test
    fun pullingDownReloadsOnlyAfterTheRefreshIntervalAndAWallWithNothingLeftShowsNoData() {
        val wall = openAcceptedWall("user-refresh").get()
        val loaded = offsets()
        // Right after the list has loaded, a pull down sends no request and springs back to scroll
        // 0.
        OwTestSupport.drag(refresh(wall), 400f)
        assertEquals(loaded, offsets())
        assertEquals(0, refresh(wall).scrollY)
        // the setting's interval (5 min) has passed since the list was loaded
        OwTestSupport.passTime(wall, "DiscoveryFragment", "mDiscoveryPresenter", "lastLoadTime", 300_000)
        OwTestSupport.drag(refresh(wall), 400f)
        SdkTestSupport.awaitMain { offsets().size > loaded.size }
        // The refresh starts again at offset 0 and rebuilds the list with ten cards.
        assertEquals("0", offsets()[loaded.size])
        SdkTestSupport.awaitMain { list(wall).childCount == 10 && refresh(wall).scrollY == 0 }

        // Installing every listed app leaves a fresh wall with nothing to show.
        for (app in listOf("puzzle", "words", "shop", "chess", "golf", "sudoku", "racing", "farm", "bingo", "solitaire")) OwTestSupport.install("com.example.$app")
        val empty = openAcceptedWall("user-installed-all").get()
        assertTrue(empty.findViewById<View>(R.id.roulax_discovery_nodata).isShown)
        assertFalse(list(empty).isShown)
        // a user the server holds (status 3) gets no data either
        assertTrue(openAcceptedWall("user-held").get().findViewById<View>(R.id.roulax_discovery_nodata).isShown)
    }

    @Test
    fun aPullOfAboutOnePixelNeitherReloadsNorLoadsMore() {
        val wall = openAcceptedWall("user-refresh").get()
        SdkTestSupport.awaitMain { list(wall).childCount == 10 }
        val loaded = offsets()
        OwTestSupport.passTime(wall, "DiscoveryFragment", "mDiscoveryPresenter", "lastLoadTime", 300_000)
        // Drags of about one pixel, down and then up after scrolling to the bottom, must start
        // neither a refresh nor a load.
        OwTestSupport.drag(refresh(wall), 1.01f)
        wall.findViewById<NestedScrollView>(R.id.roulax_discovery_scrollview).apply { scrollTo(0, getChildAt(0).height) }
        OwTestSupport.drag(refresh(wall), -1.02f)
        // Real time passes before the looper runs, so any request these drags set off would be
        // sent before the check.
        Thread.sleep(500)
        OwTestSupport.idle(1)
        assertEquals(loaded, offsets())
    }

    @Test
    fun aCardIsFullyExposedOnceWhenSeenForThreeSecondsAndNotWhenItLeavesSooner() {
        val wall = openAcceptedWall("user-list").get()
        val exposed = mutableListOf<Int>()
        // A separate ExposureManager over the wall's list records each position reported as
        // completely exposed.
        val exposure = ExposureManager<Int>().apply { setListener(object : ExposureManager.ExposureListener<Int> {
            override fun onItemExposure(position: Int, item: Int) {}
            override fun onItemCompleteExposure(position: Int, item: Int) { exposed += position }
        }) }
        // Every adapter position is tracked, with the position also serving as its item.
        val positions = (0 until list(wall).adapter!!.itemCount).toList()
        fun track() = exposure.trackExposure(list(wall), positions)
        fun threeSecondsLater() = Thread.sleep(3_500).also { OwTestSupport.idle() }

        track()
        // Tracking twice in a row still yields a single complete exposure.
        track()
        threeSecondsLater()
        // After 3.5 s only position 0 is reported complete.
        assertEquals(listOf(0), exposed)

        // resetExposure clears what was reported, so position 0 could be reported again.
        exposure.resetExposure()
        track()
        // Scrolling to the bottom before 3 s pass takes card 0 out of view, so its count stays at
        // 1.
        wall.findViewById<NestedScrollView>(R.id.roulax_discovery_scrollview).apply { scrollTo(0, getChildAt(0).height) }
        track()
        threeSecondsLater()
        assertEquals(1, exposed.count { it == 0 })
    }
}
