package com.alrebex.rcommonlib.tools.rqueue

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A task run by a queue, with the queue and its optional arguments.
 */
fun interface RTask {
    fun run(owner: RQueue, bundle: Bundle?)
}

/**
 * A named queue of delayed tasks, run one after another on the main thread; clearing it drops only its own tasks.
 */
class RQueue private constructor(val name: String) {

    /**
     * Bound to the main looper, so every task runs on the main thread, one at a time, whatever
     * thread posts it.
     */
    private val handler = Handler(Looper.getMainLooper())

    inner class Task internal constructor(private val bundle: Bundle?) {

        fun postDelayed(delayMillis: Long, task: RTask) {
            // The queue is the token that clear() removes by. The time is on the uptime clock,
            // which postAtTime expects.
            handler.postAtTime({ task.run(this@RQueue, bundle) }, this@RQueue, SystemClock.uptimeMillis() + delayMillis)
        }

        fun post(task: RTask) = postDelayed(0, task)
    }

    fun newTask(bundle: Bundle? = null) = Task(bundle)

    /** Drops every pending task; the queue takes new ones. */
    fun clear() {
        handler.removeCallbacksAndMessages(this)
    }

    /**
     * cancelAll, pause and release all just clear. A paused queue never gets its dropped tasks
     * back.
     */
    fun cancelAll() = clear()

    fun pause() = clear()

    fun release() = clear()

    companion object {
        @JvmStatic
        fun queue(name: String) = RQueue(name)
    }
}
