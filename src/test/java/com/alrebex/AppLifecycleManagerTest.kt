/*
 * Checks under Robolectric that AppLifecycleManager takes the application as its context and
 * follows the resumed activity as the current one. It also checks that the manager reports
 * foreground once and reports background only when the last started activity stops.
 */
package com.alrebex

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLifecycleManagerTest {

    @Test
    fun followsForegroundBackgroundAndTheCurrentActivity() {
        // the platform creates the manifest's providers at app start; Robolectric leaves that to the test
        SdkTestSupport.start()
        val manager = AppLifecycleManager.getInstance()
        assertSame(RuntimeEnvironment.getApplication(), manager.context)
        val events = mutableListOf<String>()
        val listener = object : RAppLifecycleListener {
            override fun onForeground() { events += "foreground" }
            override fun onBackground() { events += "background" }
        }
        manager.addLifecycleListener(listener)
        try {
            // Each activity goes through create, start and resume, as the platform does when an
            // activity opens.
            val first = Robolectric.buildActivity(Activity::class.java).create().start().resume()
            assertSame(first.get(), manager.currentActivity)
            val second = Robolectric.buildActivity(Activity::class.java).create().start().resume()
            assertSame(second.get(), manager.currentActivity)
            // Stopping the first activity while the second is still started must not send
            // background.
            first.pause().stop()
            assertEquals(listOf("foreground"), events)
            second.pause().stop()
            assertEquals(listOf("foreground", "background"), events)
        } finally {
            // Removing the listener in finally keeps it from catching events in later tests that
            // share the singleton.
            manager.removeLifecycleListener(listener)
        }
    }
}
