package com.alrebex.track.scheduler

import com.alrebex.track.cache.repository.EventRepository
import com.alrebex.track.event.Event
import com.alrebex.track.sender.EventSender

/**
 * @description: parent of concrete scheduler
 * store event to database
 * provide dispatch method to concrete schedulers using the sender instance
 * @property sender: instance of EventSender
 */
internal open class Scheduler {

    /**
     * Until a sender is set, dispatch does nothing while events still get stored.
     */
    private var sender : EventSender? = null

    fun setSender(pSender: EventSender) {
        sender = pSender
    }

    /**
     * store event to local database
     */
    open fun store(pEvent: Event) {
        EventRepository.insertEvent(pEvent)
    }

    /**
     * dispatch event when concrete scheduler trigger
     */
    protected fun dispatch(pEvent: Event) {
        sender?.apply {
            // A null URL is passed on as an empty string.
            send(pEvent, this.getUrl() ?: "")
        }
    }

}
