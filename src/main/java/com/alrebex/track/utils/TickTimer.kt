package com.alrebex.track.utils

import android.os.Handler
import android.os.Looper
import android.util.Log

class TickTimer(private val listener: TickListener) {

    private val interval: Long = 1000
    /**
     * The thread can be started only once, so a second start after stop throws; running only
     * prevents a double start.
     */
    private val thread = Thread(Runnable { runLooper() })
    private lateinit var handler: Handler
    private var running = false
    private val tickTask: Runnable =
        object : Runnable {
            override fun run() {
                listener.onTick()
                // Each tick reschedules itself, so the period is the interval plus the time onTick
                // takes.
                handler.postDelayed(this, interval)
            }
        }

    private fun runLooper() {
        Looper.prepare()
        handler = Handler()
        handler.postDelayed(tickTask, interval)
        Looper.loop()
    }

    fun start() {
        if (running) return
        Log.i("RXEvent","start tick")
        running = true
        thread.start()
    }

    fun stop() {
        running = false
        // Only the pending tick is removed; the looper thread keeps running and handler is unset
        // if stop runs before the thread has prepared it.
        handler.removeCallbacks(tickTask)
    }

    interface TickListener {
        fun onTick()
    }
}
