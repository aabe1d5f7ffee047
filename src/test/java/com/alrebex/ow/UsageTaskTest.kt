package com.alrebex.ow

import android.app.AppOpsManager
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.widget.TextView
import com.alrebex.SdkTestSupport
import com.alrebex.open.R
import com.alrebex.ow.api.RXWallApi
import com.alrebex.ow.bus.RXBus
import com.alrebex.ow.bus.RXObserver
import com.alrebex.ow.core.bean.UnActionTask
import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.core.cache.repository.UnActionTaskRepository
import com.alrebex.ow.core.cache.repository.UsageCacheRepository
import com.alrebex.ow.core.manager.TaskManager
import com.alrebex.ow.core.OWManager
import com.alrebex.cache.database.repository.ConfigHelper
import com.alrebex.ow.core.usage.UsageObserverManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.DiscoveryItem
import com.alrebex.ow.mvp.model.impl.DiscoveryModelImpl
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer

/**
 * Time tasks from the click on the wall: the install watch, the usage service's scan of foreground time, the
 * step reports and their notification.
 */
@RunWith(RobolectricTestRunner::class)
class UsageTaskTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Built only by the tests that need the usage service; tearDown checks isInitialized before
     * destroying it.
     */
    private lateinit var service: ServiceController<Service>

    @Before
    fun setUp() {
        OwTestSupport.start()
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
    }

    @After
    fun tearDown() {
        if (::service.isInitialized) service.destroy()
    }

    /** The platform: the usage service the SDK binds, created now. */
    private fun usageServiceReady() {
        @Suppress("UNCHECKED_CAST")
        val serviceClass = Class.forName("com.alrebex.ow.core.usage.service.UsageObserverService") as Class<Service>
        // The SDK binds the usage service by class, and Robolectric is told to return this
        // service's own binder, so the bind reaches a created instance whose lifecycle the test
        // controls.
        service = Robolectric.buildService(serviceClass)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(context, serviceClass), service.create().get().onBind(Intent()))
    }

    /** The wall's offers for the user as its Discovery list gets them, and the task a tap on one saves. */
    private fun clickOnWall(userId: String, offerId: String, minutesAgo: Long = 0) {
        var offers: List<DiscoveryItem>? = null
        val config = OWConfig("demo-app-1", "ow_wall_1", 15, null, null, null, null)
        // Both callbacks store the list, so the wait ends on whichever one answers.
        DiscoveryModelImpl().loadDiscoveryItems(context, config, userId, 0, { _, all -> offers = all }, { _, all -> offers = all })
        SdkTestSupport.awaitMain { offers != null }
        // first throws if the server's list lacks the offer; submitting the offer stores the
        // clicked task that later checks look for.
        DiscoveryModelImpl().submitItem(offers!!.first { it.campaignId == offerId }, config)
        if (minutesAgo > 0) {
            val task = UnActionTaskRepository.getEffectiveUnActionTasks().first { it.campaignId == offerId }
            // Moves the stored click back in time; for example, 11 minutes is 660,000 ms.
            UnActionTaskRepository.saveUnActionTask(task.apply { clickTime -= minutesAgo * 60_000 })
        }
    }

    /**
     * Registers on the RXBus key and keeps every non-null value posted, in order.
     */
    private fun <V> observe(key: String, seen: MutableList<V>) =
        RXBus.with<RXObserver<V>, V>(key).registerVersionedObserver(object : RXObserver<V>() {
            override fun onChanged(value: V?) { value?.let { seen += it } }
        })

    @Test
    fun aClickedTimeTaskIsStartedWhenItsAppGetsInstalled() {
        // The service is bound before the user id is set, because the install watch hands tasks
        // over to it.
        usageServiceReady()
        clickOnWall("user-watch", "1001")
        val dispatched = mutableListOf<UnActionTask>()
        observe("bc_ri", dispatched)

        // the app's next start: tasks clicked on the wall are checked once the user id is known
        RXWallApi.setUserId("user-watch")
        shadowOf(Looper.getMainLooper()).idle()
        // Even after all main-thread work has run, nothing is dispatched while the app is not
        // installed.
        assertTrue(dispatched.isEmpty())
        OwTestSupport.install("com.example.puzzle")
        // The broadcast carries a package: URI naming the installed app.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")))

        SdkTestSupport.awaitMain { dispatched.isNotEmpty() }
        assertEquals("1001", dispatched.single().campaignId)
        assertEquals(mapOf("user_id" to "user-watch", "offer_id" to "1001", "step" to "0"),
            SdkTestSupport.forms("owsdk.example/v2/report_task_step").single().filterKeys { it in setOf("user_id", "offer_id", "step") })
        // After dispatch, the installed package has a usage bean tied to offer 1001, and the task
        // has left the unacted list.
        assertEquals(1001, UsageObserverManager.getUsageBean("com.example.puzzle")?.offerId)
        assertTrue(UnActionTaskRepository.getEffectiveUnActionTasks().none { it.campaignId == "1001" })
    }

    @Test
    fun anInstalledEventTaskIsReportedAtOnceAndATaskClickedOverTenMinutesAgoIsNot() {
        // Both apps are installed before the clicks, so their tasks can be judged as soon as the
        // user id is set.
        OwTestSupport.install("com.example.shop")
        OwTestSupport.install("com.example.words")
        clickOnWall("user-event", "1003")
        // Offer 1002 is backdated past ten minutes, so only offer 1003 is expected to be reported.
        clickOnWall("user-event", "1002", minutesAgo = 11)
        val ended = mutableListOf<Boolean>()
        observe("ma_rle", ended)

        // the app's next start: tasks clicked on the wall are checked once the user id is known
        RXWallApi.setUserId("user-event")
        SdkTestSupport.awaitMain { ended.isNotEmpty() }
        val event = SdkTestSupport.forms("owsdk.example/sdk/report_task_event").single()
        // The event carries the offer, the task id from the server, and the wall unit from the
        // click's config.
        assertEquals(listOf("1003", "7", "ow_wall_1"), listOf(event["offer_id"], event["task_id"], event["unit_id"]))
        // No step report is sent: the event task goes to report_task_event, and the stale offer
        // 1002 sends nothing.
        assertTrue(SdkTestSupport.forms("owsdk.example/v2/report_task_step").isEmpty())
    }

    @Test
    fun foregroundTimeOfAnObservedAppFinishesItsStepUnlessItsTimeIsLocked() {
        // Two steps, sid 1 worth rw 20 and sid 2 worth rw 50; only the first is expected to finish
        // here.
        val tasks = """[{"sid":1,"val":1,"rw":20,"type":1},{"sid":2,"val":5,"rw":50,"type":1}]"""
        UsageCacheRepository.saveUsageBean(UsageBean("com.example.puzzle", "https://owsdk.offerwall.example/img?name=puzzle", 50_000, 1001, 0, tasks, 0, 1, 1))
        UsageCacheRepository.saveUsageBean(UsageBean("com.example.words", "https://owsdk.offerwall.example/img?name=words", 50_000, 1002, 0, tasks, 0, 0, 2))
        UsageCacheRepository.saveUsageBean(UsageBean("com.example.shop", "https://owsdk.offerwall.example/img?name=shop", 0, 1003, 0, tasks, 0, 1, 3))
        usageServiceReady()
        val changed = mutableListOf<UsageBean>()
        observe("ma_rlt", changed)
        // the user started the offer on an earlier day (its install was reported as step 0); a unit loaded the wall's setting
        OWManager.instance.loadOWSetting("ow_flowicon_1")
        TaskManager.reportTaskStep("user-scan", "1001", 0, null)
        SdkTestSupport.awaitMain { StandInServer.received("owsdk.example/v2/report_task_step").isNotEmpty() && ConfigHelper.getOWSetting() != null }
        // Clears the server log so that single() below sees only the report triggered by the scan.
        StandInServer.reset()
        RXWallApi.setUserId("user-scan")
        // Setting the user id makes the stored beans observed; the wait ends once puzzle is among
        // them.
        SdkTestSupport.awaitMain { UsageObserverManager.getUsageBean("com.example.puzzle") != null }
        val usage = shadowOf(context.getSystemService(UsageStatsManager::class.java))
        for (app in listOf("com.example.puzzle", "com.example.words")) {
            // Puzzle and words come to the foreground 20 s ago and never leave it.
            usage.addEvent(app, System.currentTimeMillis() - 20_000, UsageEvents.Event.MOVE_TO_FOREGROUND)
        }
        // another app is used for 10 s, then goes to the background again with its return to the foreground unseen
        val now = System.currentTimeMillis()
        // For shop: foreground at -40 s, background at -30 s, then a second background at -10 s
        // with no foreground between them; only the first pair counts, 10,000 ms, as checked
        // below.
        for ((ago, type) in listOf(40_000 to UsageEvents.Event.MOVE_TO_FOREGROUND, 30_000 to UsageEvents.Event.MOVE_TO_BACKGROUND, 10_000 to UsageEvents.Event.MOVE_TO_BACKGROUND))
            usage.addEvent("com.example.shop", now - ago, type)

        // Sixty seconds of main-thread time let the service's scan run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        SdkTestSupport.awaitMain { ShadowToast.shownToastCount() > 0 }
        assertEquals(mapOf("offer_id" to "1001", "step" to "1"),
            SdkTestSupport.forms("owsdk.example/v2/report_task_step").single().filterKeys { it in setOf("offer_id", "step") })
        val bean = changed.last()
        // Finishing sid 1 sets finishedStep to 1 and myReward to that step's rw, 20.
        assertEquals(1 to 20, bean.finishedStep to bean.myReward)
        // Puzzle's counted time comes from its open foreground span, which lies between 10 and 20
        // seconds here.
        assertTrue(bean.usageTime in 10_000L..20_000L)
        val toast = ShadowToast.getLatestToast().view!!
        // The toast's reward text and its name, joined by a space, read "+20 Gems".
        assertEquals("+20 Gems", "${toast.findViewById<TextView>(R.id.roulax_wall_tf_notification_reward).text} " +
            toast.findViewById<TextView>(R.id.roulax_wall_tf_notification_reward_name).text)
        // Words is also in the foreground, yet it keeps 50,000 ms and sends no step report.
        assertEquals(50_000L, UsageCacheRepository.getUsageBean("com.example.words")?.usageTime)
        assertEquals(10_000L, UsageCacheRepository.getUsageBean("com.example.shop")?.usageTime)
    }
}
