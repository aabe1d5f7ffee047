package com.alrebex

import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The SDK's start as the platform runs it (Robolectric creates no manifest provider by itself), and waiting for
 * work that ends on the main thread.
 */
object SdkTestSupport {

    fun start() {
        Robolectric.setupContentProvider(RSDKInitializer::class.java)
    }

    fun awaitMain(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
