/*
 * Tests the analytics SDK one job at a time: identity and the install event, realtime and polled
 * uploads, offline retries, attribution, crash reporting, auto-tracking of lifecycle and clicks,
 * the SDK's own log and first activation time. Each test starts the SDK through Engine.start and
 * drives it with EventManager, activities or seeded preferences. It then checks what the receiver
 * got through Engine.event, Engine.record and Engine.rows. ClickActivity and GroupActivity at the
 * end give the auto-tracker a button with view properties and an expandable list whose group
 * clicks are consumed.
 */
package com.reyun.solar.engine

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.SimpleExpandableListAdapter
import com.reyun.solar.engine.autotrack.AutoTrackEventType
import com.reyun.solar.engine.event.TrackEvent
import com.reyun.solar.engine.event.TrackEventType
import com.reyun.solar.engine.payload.PrefsCache
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.StandInServer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** One test per job of the analytics SDK, through its own classes as a host app reaches them. */
@RunWith(RobolectricTestRunner::class)
class SolarEngineTest {
    /**
     * Optional data goes in the last argument and reaches the body as custom_properties.
     */
    private fun custom(name: String, data: JSONObject? = null) =
        TrackEvent(TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, name, null, null, data)

    @After
    fun settle() = Engine.settle()

    @Test
    fun initKeepsTheDeviceIdentityAndReportsTheInstallOnce() {
        // The install event carries the distinct id and UUID kept in PrefsCache, Robolectric's
        // manufacturer name and _is_first_time set.
        val app = Engine.start()
        val install = Engine.event("_appInstall")
        assertEquals(PrefsCache.getStringCached("distinct_id", ""), install.getString("_distinct_id"))
        assertEquals(PrefsCache.getString("UUID"), install.getString("_uuid"))
        assertEquals("robolectric", install.getJSONObject("properties").getString("_manufacturer"))
        assertTrue(install.getJSONObject("properties").getBoolean("_is_first_time"))
        assertTrue(SolarEngine.getInstance().getDeviceState().isFirstLaunch)
        // The install row must be sent and deleted before the second init below.
        Engine.await { Engine.rows(app).isEmpty().takeIf { it } }

        // A second init finds the state the first one stored, so the device no longer counts as on
        // its first launch.
        SolarEngine.getInstance().init(app, "test-app-key", EngineConfig().setRealtimeReport(true))
        assertFalse(SolarEngine.getInstance().getDeviceState().isFirstLaunch)
    }

    @Test
    fun trackedEventsAreSentAtOnceInRealtimeMode() {
        Engine.start()
        // Realtime mode uploads each added event without waiting for the poller.
        EventManager.getInstance().addEvent(custom("level_up", JSONObject().put("level", 3)))
        EventManager.getInstance().addEvent(TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_LOGIN, "_appLogin",
            null, JSONObject().put("_login_type", "email"), null))
        val levelUp = Engine.event("level_up")
        // The custom event carries _event_type 4 and the login 3; the login's data lands in
        // properties, the custom data in custom_properties.
        assertEquals(4, levelUp.getInt("_event_type"))
        assertEquals(3, levelUp.getJSONObject("custom_properties").getInt("level"))
        val login = Engine.event("_appLogin")
        assertEquals(3, login.getInt("_event_type"))
        assertEquals("email", login.getJSONObject("properties").getString("_login_type"))
        assertEquals("test-app-key", login.getString("_appkey"))
    }

    @Test
    fun eventsAreStoredAndSentByThePoller() {
        // Without realtime, dispatchEvent only stores the row, in state 4 right after the call and
        // not sent yet; the 2 s poll then uploads it and deletes the row.
        val app = Engine.start(EngineConfig(), pollSeconds = 2)
        val stored = custom("stored")
        EventManager.getInstance().dispatchEvent(stored)
        assertEquals(4, Engine.rows(app)[stored.uuid])
        assertTrue(Engine.events().none { it.optString("_event_name") == "stored" })
        Engine.event("stored")
        Engine.await { Engine.rows(app).isEmpty().takeIf { it } }
    }

    @Test
    fun offlineEventsAreKeptAndSentWithTheNextUpload() {
        val app = Engine.start()
        Engine.await { Engine.rows(app).isEmpty().takeIf { it } }
        // an upload's answer sends on the rows it finds left: the install's must not find the offline event
        Engine.settle()
        val network = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Kept so the network can be restored after the outage.
        val online = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // No active network and a down receiver: the receiver still records three attempts and the
        // row is left in state 3.
        network.setActiveNetworkInfo(null)
        Engine.receiverDown(true)
        val offline = custom("offline")
        EventManager.getInstance().addEvent(offline)
        // one attempt and two retries, then the row waits as failed (the SDK's own logs name the event too)
        Engine.await { StandInServer.received(Engine.RECEIVER).count { "\"_event_id\":\"${offline.uuid}\"" in it }.takeIf { it == 3 } }
        Engine.await { Engine.rows(app)[offline.uuid]?.takeIf { it == 3 } }

        // With both restored, the answer to the next upload sends on the failed row and the table
        // empties; the last received copy of offline keeps _network_type NONE from when it was
        // made.
        network.setActiveNetworkInfo(online)
        Engine.receiverDown(false)
        EventManager.getInstance().addEvent(custom("online"))
        Engine.event("online")
        Engine.await { Engine.rows(app).isEmpty().takeIf { it } }
        assertEquals("NONE", Engine.events().last { it.optString("_event_name") == "offline" }
            .getJSONObject("properties").getString("_network_type"))
    }

    @Test
    fun attributionReachesTheListener() {
        // Holds either the user data from onAttributionSuccess or the code from onAttributionFail.
        val results = ArrayBlockingQueue<Any>(4)
        val listener = object : AttributionListener {
            override fun onAttributionSuccess(userData: JSONObject) { results.add(userData) }
            override fun onAttributionFail(code: Int) { results.add(code) }
        }
        Engine.start(EngineConfig().setRealtimeReport(true).setAttributionListener(listener))
        val userData = results.poll(15, TimeUnit.SECONDS) as JSONObject
        // The server's answer for this app key comes back with channel_name campaign and the
        // install's distinct id, and the same JSON is cached as attribution_cache.
        assertEquals("campaign", userData.getString("channel_name"))
        assertEquals(Engine.event("_appInstall").getString("_distinct_id"), userData.getString("_distinct_id"))
        assertEquals(userData.toString(), Engine.await { PrefsCache.getStringCached("attribution_cache", "").ifEmpty { null } })

        // the stand-in server knows no such app: status 2 ends the polling as a failure
        Engine.start(EngineConfig().setRealtimeReport(true).setAttributionListener(listener), appKey = "unknown-app-key")
        assertEquals(2, results.poll(15, TimeUnit.SECONDS))
    }

    @Test
    fun aCrashIsReportedAndHandedOn() {
        Engine.start()
        Engine.event("_appInstall")
        val crash = IllegalStateException("boom")
        // The throw reaches the SDK's crash handler before join returns; it reports _appCrash with
        // the message, then passes the throwable on to the handler Engine installed, which
        // collects it in handedOn.
        Thread { throw crash }.apply { start(); join() }
        assertTrue(Engine.event("_appCrash").getJSONObject("custom_properties").getString("sesdk_crash_msg").contains("boom"))
        assertTrue(crash in Engine.handedOn)
    }

    @Test
    fun theActivityLifecycleAndClicksAreTracked() {
        val app = Engine.start()
        // a second init does not track the lifecycle twice
        SolarEngine.getInstance().init(app, "test-app-key", EngineConfig().setRealtimeReport(true)
            .setAutoTrackEventTypes(listOf(AutoTrackEventType.AutoTrackAppViewScreen, AutoTrackEventType.AutotrackAppClick)))
        // setup takes the activity to resumed, which the lifecycle tracking reports as
        // _appViewScreen and _appStart.
        val activity = Robolectric.buildActivity(ClickActivity::class.java).setup()
        val button = activity.get().findViewById<Button>(android.R.id.button1)
        // The click runs the app's own listener and is reported as _applicationClick, with the tag
        // under R.id.auto_track_view_properties in custom_properties and the button's id name,
        // text and class in properties.
        button.performClick()
        assertTrue(activity.get().clicked)
        val clickEvent = Engine.event("_applicationClick")
        assertEquals("pro", clickEvent.getJSONObject("custom_properties").getString("sku"))
        val click = clickEvent.getJSONObject("properties")
        assertEquals("button1", click.getString("_element_id"))
        assertEquals("Buy", click.getString("_element_content"))
        assertEquals("Button", click.getString("_element_type"))
        assertEquals(ClickActivity::class.java.name, Engine.event("_appViewScreen").getJSONObject("properties").getString("_page_name"))
        val start = Engine.event("_appStart")
        // Stopping the only activity ends the session: _appEnd carries the _session_id of
        // _appStart.
        activity.pause().stop()
        assertEquals(start.getString("_session_id"), Engine.event("_appEnd").getString("_session_id"))
        // The count waits for settle so a late duplicate _appStart would still be counted.
        Engine.settle()
        assertEquals(1, Engine.events().count { it.optString("_event_name") == "_appStart" })
    }

    @Test
    fun theSdkLogIsUploaded() {
        Engine.start()
        // The SDK's log of the install goes out under its own _appkey and names the app's key as
        // user_appkey.
        val log = Engine.record(20004)
        assertEquals("test-app-key", log.getJSONObject("custom_properties").getString("user_appkey"))
        assertEquals("_appInstall", log.getJSONObject("custom_properties").getString("event_name"))
        assertEquals("YOUR_APP_KEY", log.getString("_appkey"))
    }

    @Test
    fun theInstallKeepsItsFirstActivationTimeWithoutTheEditingFile() {
        // Robolectric mounts no external storage, so the editing file is never there
        Engine.start()
        val install = Engine.event("_appInstall")
        // first_activation_time holds the install event's _ts as a string.
        assertEquals(install.getLong("_ts").toString(), PrefsCache.getString("first_activation_time"))
    }

    @Test
    fun eventsAreComposedWhileOthersAreHeld() {
        Engine.start()
        // as while a second init runs: an event that arrives then is held until it ends
        ReflectionHelpers.setField(SolarEngine.getInstance(), "pendingEvents", arrayListOf(custom("held")))
        EventManager.getInstance().dispatchEvent(custom("composed"))
        ReflectionHelpers.setField(SolarEngine.getInstance(), "pendingEvents", null)
        assertEquals("sdk", Engine.event("composed").getString("_source_type"))
    }

    @Test
    fun aGroupClickTheAppConsumedLeavesTheGroupShut() {
        Engine.start()
        val list = Robolectric.buildActivity(GroupActivity::class.java).setup().get()
            .findViewById<ExpandableListView>(android.R.id.list)
        // A click on group 0, whose listener returns true: the group stays shut and the click is
        // still tracked.
        list.performItemClick(null, 0, 0)
        assertFalse(list.isGroupExpanded(0))
        Engine.event("_applicationClick")
    }
}

/**
 * The button's id, text and view-properties tag are what the click event is checked for; clicked
 * shows the app's own listener still ran.
 */
class ClickActivity : Activity() {
    var clicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            id = android.R.id.button1
            text = "Buy"
            setTag(R.id.auto_track_view_properties, JSONObject().put("sku", "pro"))
            setOnClickListener { clicked = true }
        })
    }
}

/**
 * An expandable list with one group, Plans, holding one child, Pro, so the test has a group 0 to
 * click.
 */
class GroupActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ExpandableListView(this).apply {
            id = android.R.id.list
            setAdapter(SimpleExpandableListAdapter(this@GroupActivity,
                listOf(mapOf("name" to "Plans")), android.R.layout.simple_expandable_list_item_1, arrayOf("name"), intArrayOf(android.R.id.text1),
                listOf(listOf(mapOf("name" to "Pro"))), android.R.layout.simple_list_item_1, arrayOf("name"), intArrayOf(android.R.id.text1)))
            // the app keeps its groups shut
            setOnGroupClickListener { _, _, _, _ -> true }
        })
    }
}
