package com.alrebex.ow.flowicon.engine

import android.os.Handler
import android.os.Looper
import com.alrebex.ow.flowicon.manager.template.RXFlowIconBaseTemplate

/**
 * Dims a flow icon left alone: resume lights it and dims it after [IDLE_MILLIS]; pause (a touch,
 * a hide) keeps it lit. Runs on the main thread whatever thread calls it.
 */
internal class FlowIconEngine(private val unitId: String, private val template: RXFlowIconBaseTemplate) {

    companion object {
        private const val IDLE_MILLIS = 3000L
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending dim.
     */
    private val dim = Runnable { template.halfHidden() }

    fun resume() {
        handler.post {
            // Cancelling first restarts the count on each resume. For example, resumes at 0 s and
            // 2 s dim the icon at 5 s.
            handler.removeCallbacks(dim)
            template.light()
            handler.postDelayed(dim, IDLE_MILLIS)
        }
    }

    fun pause() {
        handler.post {
            handler.removeCallbacks(dim)
            template.light()
        }
    }

    fun release() {
        // Runs at once rather than posted. It drops the queued resume and pause posts as well as
        // the dim.
        handler.removeCallbacksAndMessages(null)
    }
}
