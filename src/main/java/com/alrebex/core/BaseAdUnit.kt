/*
 * Keeps the load state, display state and timeout queue of each unit in static maps keyed by unit
 * id, so every instance with the same id shares them. The constructor sets both states to 0 only
 * the first time an id is seen. startQueue posts onTimeout after a delay, and by default onTimeout
 * sets the load state to 2. An empty unit id always reads as state 2.
 */
package com.alrebex.core

import android.text.TextUtils
import com.alrebex.constants.AdStateDef
import com.alrebex.rcommonlib.tools.rqueue.RQueue
import java.util.concurrent.ConcurrentHashMap

abstract class BaseAdUnit(private val unitId: String) {

    companion object {

        private val cachedStates = ConcurrentHashMap<String, Int>()

        private val displayStates = ConcurrentHashMap<String, Int>()

        private val queues = ConcurrentHashMap<String, RQueue>()

    }

    init {
        if (!TextUtils.isEmpty(unitId)) {
            if (!cachedStates.containsKey(unitId)) {
                // The containsKey guard keeps a second instance for the same id from resetting a
                // state that an earlier one already set.
                cachedStates[unitId] = 0
            }
        }
        if (!TextUtils.isEmpty(unitId)) {
            if (!displayStates.containsKey(unitId)) {
                displayStates[unitId] = 0
            }
        }
    }

    protected fun startQueue(timeout: Long) {
        if (!TextUtils.isEmpty(unitId)) {
            if (!queues.containsKey(unitId)) {
                queues[unitId] = RQueue.queue(unitId)
            }
        }
        // With an empty unitId no queue is stored, so the lookup returns null and the !! that
        // follows throws.
        val cbQueue = queues[unitId]
        cbQueue!!.clear()
        cbQueue.newTask().postDelayed(timeout) { _, _ ->
            onTimeout()
        }
    }

    protected fun clearQueue() {
        if (!TextUtils.isEmpty(unitId)) {
            if (!queues.containsKey(unitId)) {
                queues[unitId] = RQueue.queue(unitId)
            }
        }
        // Creates the queue if it is missing so that clear and release always have an object to
        // act on. With an empty unitId the method returns here.
        val cbQueue = queues[unitId] ?: return
        cbQueue.clear()
        cbQueue.release()
    }

    protected fun setLoadState(@AdStateDef state: Int) {
        cachedStates[unitId] = state
    }

    @AdStateDef
    protected fun getLoadState(): Int =
        if (TextUtils.isEmpty(unitId)) 2 else cachedStates[unitId]!!

    protected fun setDisplayState(@AdStateDef state: Int) {
        displayStates[unitId] = state
    }

    @AdStateDef
    protected fun getDisplayState(): Int =
        if (TextUtils.isEmpty(unitId)) 2 else displayStates[unitId]!!

    protected open fun onTimeout() {
        setLoadState(2)
    }
}
