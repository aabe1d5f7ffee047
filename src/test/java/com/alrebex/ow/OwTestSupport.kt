package com.alrebex.ow

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.SdkTestSupport
import com.alrebex.cache.database.repository.ConfigHelper
import com.alrebex.open.R
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.ow.flowicon.OWFlowConfig
import com.alrebex.out.ow.flowicon.RXOWFlowIconAd
import com.alrebex.ow.core.bean.AreaDomain
import com.alrebex.ow.core.cache.repository.AreaDomainRepository
import com.alrebex.ow.core.manager.AreaDomainManager
import com.alrebex.ow.core.manager.CommonParams
import com.alrebex.ow.core.manager.UnActionTaskManager
import com.alrebex.ow.core.pack.PackageObserverManager
import com.alrebex.ow.core.usage.UsageObserverManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.RXWallActivity
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

/**
 * The offer wall's process as a fresh start finds it: the SDK inited for the stand-in server's demo app, and
 * the wall's process-wide managers back at their first state. Reads back what reached the server.
 */
object OwTestSupport {

    fun start() {
        SdkTestSupport.start()
        StandInServer.start()
        // Drops the requests received in earlier tests, so each test's counts start at zero.
        StandInServer.reset()
        // These managers are objects that live on across tests in one process; their fields are
        // set back by name, so renaming one fails here with NoSuchFieldException.
        for ((owner, field, value) in listOf(
            Triple(UsageObserverManager, "started", false), Triple(UsageObserverManager, "startAttempts", 0),
            Triple(PackageObserverManager, "observing", false), Triple(UnActionTaskManager, "lastCheckTime", 0L),
            Triple(AreaDomainManager, "cachedAreaDomain", null), Triple(CommonParams, "statusCode", ""),
            Triple(CommonParams, "deviceCode", "")
        )) owner.javaClass.getDeclaredField(field).apply { isAccessible = true }.set(owner, value)
        (ConfigHelper.javaClass.getDeclaredField("owSettingCache").apply { isAccessible = true }.get(ConfigHelper) as MutableMap<*, *>).clear()
        // Overwrites any regional host an earlier test saved.
        AreaDomainRepository.saveAreaDomain(AreaDomain("rx_area_domain", "", 0))
        // The SDK is inited once per process; later starts reuse it.
        if (!RXSDK.isInitialized()) SdkTestSupport.initSdk()
    }

    /** The queries of the GETs that reached the tracking URLs the server handed out. */
    fun tracked(): List<JSONObject> = StandInServer.requests("owsdk-tracking.sdk.example/track")
        .let { requests -> (0 until requests.length()).map { requests.getJSONObject(it).getJSONObject("query") } }

    /** The events that reached the stat server, each its fields with "event" = its name. */
    fun events(name: String): List<JSONObject> = SdkTestSupport.sentEvents().filter { it.getString("event") == name }

    /** Waits until each of the named events has reached the stat server. */
    fun awaitEvents(vararg names: String) = SdkTestSupport.awaitMain { names.all { events(it).isNotEmpty() } }

    /** The app of that package installed on the device. */
    fun install(packageName: String) =
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })

    /** The offer wall's screen the app started last, with the config it was started with. */
    fun startedWall(): OWConfig? {
        // nextStartedActivity pops the start, so each call sees the next one and null when none is
        // left.
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        // Fails with the intent in the message when some other screen was started.
        check(intent.component?.className == "com.alrebex.ow.mvp.RXWallActivity") { "started $intent" }
        return intent.getParcelableExtra("ow_config")
    }

    /** The wall as the SDK opens it: the app's flow icon floated over its activity and tapped; the wall's screen started. */
    fun openWall(): ActivityController<RXWallActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loaded = AtomicReference<Any>()
        RXSDK.createRXSdkAd().loadOWFlowIcon("ow_wall_icon", object : RXSdkAd.RXOWFlowIconAdListener {
            override fun failure(adInfo: RXAdInfo, error: RXError) = loaded.set(error)
            override fun success(adInfo: RXAdInfo, flowIconAd: RXOWFlowIconAd) = loaded.set(flowIconAd)
        })
        SdkTestSupport.awaitMain { loaded.get() != null }
        // The flow icon needs a config before it is shown; the default one is used.
        val icon = (loaded.get() as RXOWFlowIconAd).apply { setOWFlowConfig(OWFlowConfig.Builder().build()) }
        icon.show(host)
        // Runs the show's posted work, so the icon's view is in the host's window.
        shadowOf(Looper.getMainLooper()).idle()
        // the icon asks for its next offer; the app takes it away as its activity is left
        val asked = StandInServer.received("owsdk-tracking.sdk.example/request").size
        host.window.decorView.findViewById<View>(R.id.roulax_ow_flowicon_blame).performClick()
        // The wait makes sure that request is out before the icon is dismissed.
        SdkTestSupport.awaitMain { StandInServer.received("owsdk-tracking.sdk.example/request").size > asked }
        icon.dismiss()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(intent?.component?.className == RXWallActivity::class.java.name) { "started $intent" }
        // Built from the intent the icon started and kept for closeWalls; idled so its first frame
        // is drawn.
        return Robolectric.buildActivity(RXWallActivity::class.java, intent).setup().also { walls += it; idle() }
    }

    /**
     * Walls stay here until closeWalls destroys them; one left open keeps its screens listening
     * into the next test.
     */
    private val walls = mutableListOf<ActivityController<RXWallActivity>>()

    /** The walls a test opened, left and destroyed: their screens stop listening to the bus. */
    fun closeWalls() {
        walls.forEach { it.pause().stop().destroy() }
        walls.clear()
    }

    /** The wall's last check of clicked tasks a minute older: the next one runs. */
    fun aMinuteLater() = UnActionTaskManager.javaClass.getDeclaredField("lastCheckTime").apply { isAccessible = true }
        .let { it.setLong(UnActionTaskManager, it.getLong(UnActionTaskManager) - 60_000) }

    /** A wall screen's presenter's throttle [stamp] [millis] older: that long has passed since. */
    fun passTime(wall: RXWallActivity, screen: String, presenter: String, stamp: String, millis: Long) {
        // The screen is found by its class's simple name; first() throws when no such fragment is
        // attached.
        val fragment = wall.supportFragmentManager.fragments.first { it.javaClass.simpleName == screen }
        // A Kotlin lazy property keeps its Lazy in the field "<name>$delegate"; reading value
        // creates the presenter if it isn't yet.
        val target = (fragment.javaClass.getDeclaredField("$presenter\$delegate").apply { isAccessible = true }.get(fragment) as Lazy<*>).value!!
        // The stamp moves back by millis, so the presenter sees that much time passed.
        target.javaClass.getDeclaredField(stamp).apply { isAccessible = true }.let { it.setLong(target, it.getLong(target) - millis) }
    }

    /** The main thread run for [seconds] more, and a frame drawn. */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 20))

    /** A finger dragged over the view by dy px (negative: upwards) and lifted; the animations that follow run. */
    fun drag(view: View, dy: Float) {
        // All the events share one down time, as one gesture.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 300f, 0))
        // Twenty moves, each dy/20 further; for example, dy = -400 moves 20 px up per step and
        // ends at y = -100.
        for (step in 1..20) view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100f, 300f + dy * step / 20, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100f, 300f + dy, 0))
        // A second more lets the animations started by the lift run.
        idle(1)
    }
}
