package com.alrebex.ow.bus

import android.database.Observable
import com.alrebex.rcommonlib.tools.AsyncExecutor

class RXObservable<T : RXObserver<V>, V> : Observable<T>() {

    private var version = 0
    private var latestValue : V? = null
    private val lock = Any()
    private var pendingValue: V? = null
    private val dispatchRunnable = Runnable { runPendingDispatch(this) }

    private fun runPendingDispatch(it: RXObservable<T, V>) {
        val dataToDispatch: V?
        synchronized(it.lock) {
            dataToDispatch = pendingValue
            pendingValue = null
        }
        // Runs on the main thread, not the caller's, as observers update views; a null value set
        // through setValue is delivered as null and makes the next setValue schedule again.
        dispatchValue(dataToDispatch as V)
    }

    /**
     * Values set faster than the executor runs are coalesced: observers see only the newest one,
     * and one queued dispatch serves them all.
     */
    fun setValue(value: V) {
        val firstSend: Boolean

        // Only the first pending value schedules a dispatch; later ones just replace it
        synchronized(lock) {
            firstSend = pendingValue == null
            pendingValue = value
        }

        if (firstSend) {
            AsyncExecutor.post(dispatchRunnable)
        }
    }

    fun post(value: V) = setValue(value)

    fun dispatchValue(value: V) {
        // Version bump, latest value and delivery happen under the observer list lock, so a
        // concurrent registration sees either the old or the new version, never a half-updated
        // state.
        synchronized(mObservers) {
            version++
            latestValue = value
            for (observer in mObservers) {
                observer.mLastVersion = version
                observer.onChanged(value)
            }
        }
    }

    /**
     * Marks the observer as current without replaying latestValue, so it only hears values
     * dispatched after registration.
     */
    fun registerVersionedObserver(observer: T) {
        super.registerObserver(observer)
        synchronized(mObservers) {
            observer.mLastVersion = version
        }
    }

    override fun registerObserver(observer: T) {
        super.registerObserver(observer)
        synchronized(mObservers) {
            // Replays the last dispatched value to an observer that has not seen it; before any
            // dispatch version is 0 and nothing is replayed.
            if (observer.mLastVersion < version) {
                observer.mLastVersion = version
                observer.onChanged(latestValue)
            }
        }
    }

    companion object {
        private val GLOBAL_LOCK = Any()
    }
}
