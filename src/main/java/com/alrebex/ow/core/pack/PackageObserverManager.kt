package com.alrebex.ow.core.pack

import android.content.Intent
import android.content.IntentFilter
import com.alrebex.AppLifecycleManager
import com.alrebex.ow.core.pack.listener.OnPackageAddedListener
import com.alrebex.ow.core.pack.observer.PackageObserver
import com.alrebex.rcommonlib.utils.RXLogUtil

/***
 * Package observer works for observering other packages installed.
 */
object PackageObserverManager {

    private val packageObserver = PackageObserver()

    /**
     * Volatile so calls from other threads see the flag once it is set.
     */
    @Volatile
    private var observing: Boolean = false

    fun observePackage(
        packageName: String,
        observeEndTime: Long,
        onPackageAddedListener: OnPackageAddedListener,
    ) {
        // Replaces any earlier observer for the same package; callbacks arrive only after
        // registerReceiver has run.
        packageObserver.addObserver(packageName, observeEndTime, onPackageAddedListener)
    }

    // register receiver for observing app install
    fun registerReceiver() {
        if (observing) {
            RXLogUtil.d("package observer has already been inited")
            return
        }
        // Set before registering, so later calls return early instead of registering again.
        observing = true
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        // ACTION_PACKAGE_ADDED intents carry a package: URI, so the filter needs this scheme to
        // match.
        filter.addDataScheme("package")
        AppLifecycleManager.getInstance().context.registerReceiver(packageObserver, filter)
    }

    fun isObserving() = observing
}
