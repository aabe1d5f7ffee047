/*
 * Broadcast receiver that keeps one listener per package name, each with an end time. On a
 * package-added broadcast it calls every listener whose package matches and whose end time has not
 * yet passed. Expired entries stay in the map until a later addObserver call for the same package
 * replaces them.
 */
package com.alrebex.ow.core.pack.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alrebex.ow.core.bean.PackageBean
import com.alrebex.ow.core.pack.listener.OnPackageAddedListener

class PackageObserver : BroadcastReceiver() {

    private val observers = mutableMapOf<PackageBean, OnPackageAddedListener>()

    private fun notifyPackageAdded(packageName: String) {
        observers.keys.forEach {
            // The end time is in epoch milliseconds and is inclusive, so an entry whose end time
            // equals now still fires.
            if (it.packageName == packageName && it.observeEndTime >= System.currentTimeMillis()) {
                observers[it]!!.onPackageAdded(packageName)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        val action = intent?.action
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // For a package: URI, the scheme-specific part is the bare package name.
            val packageName = intent.data?.schemeSpecificPart
            packageName?.let {
                notifyPackageAdded(packageName)
            }
        }
    }

    fun addObserver(
        packageName: String,
        observeEndTime: Long,
        onPackageAddedListener: OnPackageAddedListener,
    ) {
        observers.also {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.key.packageName == packageName) {
                    iterator.remove()
                }
            }
            it[PackageBean(packageName, observeEndTime)] = onPackageAddedListener
        }
    }

}
