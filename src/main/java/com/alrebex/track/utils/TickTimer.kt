package com.alrebex.track.utils

import android.os.Handler
import android.os.Looper
import android.util.Log

class TickTimer(private val listener: TickListener) {

    private val interval: Long = 1000
    /**
     * The thread is started once and keeps its looper; a start after stop posts the tick again.
     * handler is set on that thread and read under this timer's lock.
     */
    private val thread = Thread(Runnable { runLooper() })
    private var handler: Handler? = null
    private var running = false
    private val tickTask: Runnable =
        object : Runnable {
            override fun run() {
                listener.onTick()
                // Each tick reschedules itself, so the period is the interval plus the time onTick
                // takes.
                synchronized(this@TickTimer) {
                    if (running) handler?.postDelayed(this, interval)
                }
            }
        }

    private fun runLooper() {
        Looper.prepare()
        synchronized(this) {
            handler = Handler()
            if (running) handler?.postDelayed(tickTask, interval)
        }
        Looper.loop()
    }

    @Synchronized
    fun start() {
        if (running) return
        Log.i("RXEvent","start tick")
        running = true
        if (thread.state == Thread.State.NEW) thread.start() else handler?.postDelayed(tickTask, interval)
    }

    @Synchronized
    fun stop() {
        running = false
        // Only the pending tick is removed; the looper thread keeps running. Before the thread has
        // set handler there is nothing to remove, and it posts no tick once running is false.
        handler?.removeCallbacks(tickTask)
    }

    interface TickListener {
        fun onTick()
    }
}
