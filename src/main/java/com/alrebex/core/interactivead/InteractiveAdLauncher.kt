/*
 * Pairs each opened interactive ad with its listener through an integer key, because an Intent
 * cannot carry the listener object. open stores the listener under a new key and starts the
 * activity with the URL, unit id and key; the activity reads the listener back by key and removes
 * it when it closes.
 */
package com.alrebex.core.interactivead

import android.content.Context
import android.content.Intent
import com.alrebex.core.interactivead.listener.InteractiveAdListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Opens an interactive (H5) ad in [InteractiveAdActivity]; the page's events go to the listener given here.
 */
object InteractiveAdLauncher {

    internal const val EXTRA_URL = "rx_interactive_url"
    internal const val EXTRA_UNIT_ID = "rx_interactive_unit_id"
    internal const val EXTRA_KEY = "rx_interactive_key"

    /**
     * Keys start at 1 and only increase during the process.
     */
    private val sequence = AtomicInteger()
    private val listeners = ConcurrentHashMap<Int, InteractiveAdListener>()

    fun open(context: Context, unitId: String, url: String, listener: InteractiveAdListener) {
        val key = sequence.incrementAndGet()
        listeners[key] = listener
        val intent = Intent(context, InteractiveAdActivity::class.java)
            .putExtra(EXTRA_URL, url).putExtra(EXTRA_UNIT_ID, unitId).putExtra(EXTRA_KEY, key)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If starting fails, the listener is dropped at once and told why, since no activity
        // exists to remove it.
        try {
            context.startActivity(intent)
        } catch (e: RuntimeException) {
            listeners.remove(key)
            listener.onInteractiveShowFailed(e.toString())
        }
    }

    /** The page's listener; taken away when the page closes. */
    internal fun listener(key: Int, remove: Boolean = false): InteractiveAdListener? =
        if (remove) listeners.remove(key) else listeners[key]
}
