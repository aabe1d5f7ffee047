package com.alrebex.track.scheduler.impl

import com.alrebex.track.event.Event
import com.alrebex.track.scheduler.Scheduler

/**
 * @description: direct scheduler
 * store event to db and dispatch event to network in run time
 */
internal class DirectScheduler : Scheduler() {
    override fun store(pEvent: Event) {
        // The event is written before dispatch, so the sender can delete the stored row once sent.
        super.store(pEvent)
        dispatch(pEvent)
    }
}
