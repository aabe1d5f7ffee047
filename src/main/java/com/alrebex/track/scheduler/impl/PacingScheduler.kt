package com.alrebex.track.scheduler.impl

import com.alrebex.track.cache.repository.EventRepository
import com.alrebex.track.event.Event
import com.alrebex.track.scheduler.Scheduler
import com.alrebex.track.utils.TickTimer
import java.util.concurrent.atomic.AtomicInteger

/**
 * @description: pacing scheduler
 * store event to database and dispatch stored events
 * when the time pacing passes or the count limit is reached
 * @param timePacing number of timer ticks to pass before dispatch event
 * @param countLimit how much database event need before dispatch
 */
internal class PacingScheduler(
    private val timePacing: Int = -1,
    private val countLimit: Int = -1
) : Scheduler() {
    private var tickCount = 0
    private val eventCount = AtomicInteger(0)

    /**
     * Ticks reset to zero on every flush, so a flush from count also restarts the time window.
     */
    private val timer = TickTimer(object : TickTimer.TickListener {
        override fun onTick() {
            tickCount++
            if (tickCount == timePacing) {
                flush()
            }
        }
    })

    init {
        // A non-positive pacing leaves the timer off, so only the count limit triggers flushes.
        if (timePacing > 0)
            timer.start()
    }

    override fun store(pEvent: Event) {
        super.store(pEvent)
        // With the default limit of -1 every store flushes at once.
        if (eventCount.incrementAndGet() >= countLimit) flush()
    }

    @Synchronized
    fun flush(pNum: Int = -1) {
        tickCount = 0
        // Zero or negative pNum flushes every stored event; otherwise only that many.
        val eventList  = if (pNum <= 0) {
            EventRepository.getAllEvents()
        } else {
            EventRepository.getEvent(pNum)
        }

        // Subtracts what was read, e.g. count 7 with 5 fetched leaves 2.
        eventCount.addAndGet(-eventList.size)
        eventList.forEach { event ->
            dispatch(event)
        }
    }
}
