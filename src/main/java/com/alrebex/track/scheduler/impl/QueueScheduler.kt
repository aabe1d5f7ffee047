/*
 * Stores each event, then adds it to an in-memory queue. A background thread, started when the
 * scheduler is built, takes events in order and dispatches them, waiting while the queue is empty.
 * The loop ends only when that thread is interrupted, which is logged.
 */
package com.alrebex.track.scheduler.impl

import android.util.Log
import com.alrebex.track.event.Event
import com.alrebex.track.scheduler.Scheduler
import java.util.concurrent.LinkedBlockingDeque

/**
 * @description: queue scheduler
 * store event to db and put in-queue
 * dispatch event consistently when queue has data
 */
internal class QueueScheduler : Scheduler() {
    private val queue by lazy {
        LinkedBlockingDeque<Event>()
    }

    init {
        Thread(Runnable {
            consumeLoop(this@QueueScheduler)
        }).start()
    }

    override fun store(pEvent: Event) {
        super.store(pEvent)
        // The deque has no capacity argument, so in practice put returns at once.
        queue.put(pEvent)
    }

    private fun consumeLoop(pScheduler: QueueScheduler) {
        try {
            while (true) {
                val event = pScheduler.queue.take()
                pScheduler.dispatch(event)
            }
        } catch (ex: InterruptedException) {
            Log.i("RXEvent", "taking from queue has been interrupted")
        }
    }

}
