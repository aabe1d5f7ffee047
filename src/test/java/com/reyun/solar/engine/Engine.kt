package com.reyun.solar.engine

import android.Manifest
import android.app.Application
import android.os.Handler
import com.reyun.solar.engine.autotrack.AutoTrackEventType
import com.reyun.solar.engine.database.EventDbHelper
import com.reyun.solar.engine.http.TaskExecutor
import com.reyun.solar.engine.payload.PrefsCache
import com.reyun.solar.engine.payload.SdcardManager
import com.reyun.solar.engine.report.EventReporter
import com.reyun.solar.engine.report.RecordLogReporter
import com.reyun.solar.engine.report2.ReporterType
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.StandInServer
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor

/** Starts the SDK as a host app does, on a fresh Robolectric application, against the stand-in server. */
object Engine {
    const val RECEIVER = "api-receiver.example/datareceiver/receive/v1/api"
    /**
     * Exceptions the SDK's crash handler hands on to the handler installed below.
     */
    val handedOn = java.util.concurrent.CopyOnWriteArrayList<Throwable>()

    fun start(config: EngineConfig = EngineConfig().setRealtimeReport(true), appKey: String = "test-app-key",
              pollSeconds: Int = 60, prefs: Map<String, String> = emptyMap(), down: Boolean = false): Application {
        StandInServer.start()
        StandInServer.reset()
        // Set before init, so the first uploads already meet the chosen state.
        receiverDown(down)
        // the crash handler hands on to the handler it found; without one it would end the JVM
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        val app = RuntimeEnvironment.getApplication()
        // the SDK keeps the first application's preferences and files for the process: forget them
        // (prefs is swapped, never null, for a timer of the SDK's that may still read it)
        ReflectionHelpers.setStaticField(PrefsCache::class.java, "instance", null)
        ReflectionHelpers.setStaticField(PrefsCache::class.java, "prefs", app.getSharedPreferences("solar_engine_sp", 0))
        ReflectionHelpers.getStaticField<HashMap<*, *>>(PrefsCache::class.java, "memoryCache").clear()
        ReflectionHelpers.setStaticField(SdcardManager::class.java, "instance", null)
        // granted at install on a device
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        // Written with commit, not apply, so init reads them. eventPollingInterval is in seconds.
        app.getSharedPreferences("solar_engine_sp", 0).edit().clear().apply { prefs.forEach { (k, v) -> putString(k, v) } }
            .putString("setting_data", JSONObject().put("eventPollingInterval", pollSeconds).toString()).commit()
        config.setAutoTrackEventTypes(listOf(AutoTrackEventType.AutoTrackAppViewScreen, AutoTrackEventType.AutotrackAppClick))
        SolarEngine.getInstance().init(app, appKey, config)
        return app
    }

    /** Every event the receiver got, oldest first. */
    fun events(): List<JSONObject> = StandInServer.received(RECEIVER).flatMap { body ->
        JSONArray(body).let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
    }

    fun event(name: String): JSONObject = await { events().firstOrNull { it.optString("_event_name") == name } }

    /**
     * The SDK's own logs arrive as sesdk_record_log events, told apart by record_type.
     */
    fun record(type: Int): JSONObject = await { events().firstOrNull {
        it.optString("_event_name") == "sesdk_record_log" && it.getJSONObject("custom_properties").optInt("record_type") == type } }

    /** State of each stored row by event id (absent once sent); the SDK's logs are in se_record_log. */
    fun rows(app: Application, table: String = "se_track_event"): Map<String, Int> =
        EventDbHelper(app).use { db ->
            db.readableDatabase.rawQuery("select eventId, state from $table", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) to c.getInt(1) else null }.toMap()
            }
        }

    fun receiverDown(down: Boolean) {
        java.net.URL("http://api-receiver.example/__down?on=$down").openStream().close()
    }

    /** While on, the receiver answers an HTML page instead of JSON. */
    fun receiverGarbled(garbled: Boolean) {
        java.net.URL("http://api-receiver.example/__garbled?on=$garbled").openStream().close()
    }

    /**
     * Waits until the SDK's threads have nothing left to do (events, the reporter thread, uploads and
     * their callbacks), so that none of a test's work runs on into Robolectric's reset after it.
     */
    fun settle() {
        // The SDK's three worker pools, read by reflection.
        val pools = listOf<ThreadPoolExecutor>(ReflectionHelpers.getField(EventReporter.getInstance(), "executor"),
            ReflectionHelpers.getField(RecordLogReporter.getInstance(), "executor"),
            ReflectionHelpers.getField(TaskExecutor.getInstance(), "fixedExecutor"))
        val reporter = ReflectionHelpers.getField<Handler>(ReporterType.REPORTER_TYPE_DEFAULT.createReporter(), "handler")
        // Repeats until a whole pass completes no new task, since work in one pool can queue work
        // in another.
        do {
            val done = pools.sumOf { it.completedTaskCount }
            // Waits for an empty task to pass through EventManager's executor.
            ReflectionHelpers.getField<ExecutorService>(EventManager.getInstance(), "executor").submit {}.get()
            // Runs what is posted to the reporter thread's looper.
            shadowOf(reporter.looper).idle()
            // takeIf turns false into null, which await keeps polling on.
            await { pools.all { it.activeCount == 0 && it.queue.isEmpty() }.takeIf { it } }
        } while (done != pools.sumOf { it.completedTaskCount })
    }

    fun <T> await(seconds: Int = 15, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // Polls every 50 ms until value() is non-null or time runs out.
            value()?.let { return it }
            Thread.sleep(50)
        }
        fail("nothing after $seconds s")
        // fail is declared void, so this throw gives the function its return type. It is never
        // reached.
        throw AssertionError()
    }
}
