package com.alrebex.rcommonlib.tools

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * A shared worker pool and the main thread.
 */
object AsyncExecutor {

    /**
     * A cached pool: idle threads are reused, and new threads are made without limit when all are
     * busy.
     */
    private val pool = Executors.newCachedThreadPool()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** On a worker thread. */
    fun execute(task: Runnable) = pool.execute(task)

    /** On a worker thread, after [delayMillis]. */
    fun runDelayed(task: Runnable, delayMillis: Long) {
        // The delay runs on the main handler, so no worker thread is held while waiting.
        mainHandler.postDelayed({ execute(task) }, delayMillis)
    }

    /** Queued on the main thread. */
    fun post(task: Runnable) {
        mainHandler.post(task)
    }

    fun postDelayed(task: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(task, delayMillis)
    }

    /** On the main thread: at once when already there, else queued. */
    fun runOnUi(task: Runnable) {
        // On the main thread the task runs at once, ahead of anything already queued with post.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else post(task)
    }
}
