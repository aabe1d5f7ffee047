package com.alrebex.tools

import android.content.Context
import com.alrebex.ow.core.manager.ReportStepManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The work that follows a successful SDK init: the offer wall's return-to-app report starts listening to the
 * app's foreground changes, once per process.
 */
class SdkInitializer {

    companion object {
        private val started = AtomicBoolean(false)
    }

    fun start(context: Context) {
        // compareAndSet lets only the first caller in the process register, even when several
        // threads start at once.
        if (started.compareAndSet(false, true)) ReportStepManager.registerLifecycleListener()
    }
}
