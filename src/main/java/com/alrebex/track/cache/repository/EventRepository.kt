/*
 * Gives callers one EventDao, taken from the shared RXEventDataBase when this object is first
 * used, through methods that pass straight through to it.
 */
package com.alrebex.track.cache.repository

import com.alrebex.track.cache.RXEventDataBase
import com.alrebex.track.cache.dao.EventDao
import com.alrebex.track.event.Event

/**
 * @description: object tracking event repository
 * centralise access to the event database.
 */
internal object EventRepository {

    private val eventDao: EventDao = RXEventDataBase.getInstance().getRXEventDao()

    fun insertEvent(pEvent: Event) {
        eventDao.insertEvent(pEvent)
    }

    fun getAllEvents(): MutableList<Event> {
        return eventDao.getAllEvent()
    }

    /**
     * With no argument, one event is requested.
     */
    fun getEvent(pSize: Int = 1): MutableList<Event> {
        return eventDao.getEvent(pSize)
    }

    fun deleteEvent(pEvent: Event): Boolean {
        return eventDao.deleteEventById(pEvent)
    }
}
