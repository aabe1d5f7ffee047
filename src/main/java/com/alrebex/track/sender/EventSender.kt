package com.alrebex.track.sender

import com.alrebex.track.cache.repository.EventRepository
import com.alrebex.track.event.Event

/**
 * @description: parent of concrete Sender
 * force to implement with getUrl()
 * send deletes the item from dataBase
 * sending is implement in sub class
 */
internal abstract class EventSender {

    abstract fun getUrl(): String?

    open fun send(pEvent: Event, pUrl: String) {
        // The stored copy is removed before the subclass sends, so a failed send does not leave it
        // in the database.
        EventRepository.deleteEvent(pEvent)
    }
}
