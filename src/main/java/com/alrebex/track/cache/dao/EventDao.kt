/*
 * Wraps BaseDao's generic insert, select and delete for Event rows so callers never pass the
 * entity class or selection arguments themselves.
 */
package com.alrebex.track.cache.dao

import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.track.event.Event

/**
 * @description: data access object for stored tracking events
 */
internal class EventDao(db: BaseDatabase) : BaseDao(db) {

    fun insertEvent(pEvent: Event) {
        insert(pEvent)
    }

    fun getAllEvent(): MutableList<Event> {
        return select(Event::class.java, null, null, null, null)
    }

    fun getEvent(pSize: Int): MutableList<Event> {
        // pSize goes in the last select argument, the slot that getAllEvent leaves null.
        return select(Event::class.java, null, null, null, pSize)
    }

    /**
     * pId defaults to the event's own generated id; the result is true only when delete returns a
     * count above zero.
     */
    fun deleteEventById(pEvent: Event, @Parameter(columnName = "id") pId: String = pEvent.getEventId()): Boolean{
        return delete(Event::class.java, { arrayOf(pId) }, null) > 0
    }


}
