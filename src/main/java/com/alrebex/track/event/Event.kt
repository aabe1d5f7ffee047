/*
 * Defines the stored tracking event, mapped to the rx_event table by its column annotations.
 * Instances come only from createEvent, which turns the two parameter maps into JSON strings, and
 * the getters parse those strings back into maps. The id and timestamp are set once, when the
 * event is built, so each event gets a new random UUID and its creation time in milliseconds.
 */
package com.alrebex.track.event

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.track.utils.jsonToMap
import com.alrebex.track.utils.mapToJson
import java.util.UUID

/**
 * @description: core data class for event tracking
 * Event represent data sent with tracker
 */
@Entity(tableName = "rx_event")
internal class Event private constructor(
    @ColumnInfo(name = "event_name") val eventName: String,
    @ColumnInfo(name = "user_id") val userId: String,
    @ColumnInfo(name = "re_id") val reId: String,
    @ColumnInfo(name = "common_params") private val commonParams: String,
    @ColumnInfo(name = "custom_params") private val customParams: String
) {
    @ColumnInfo(name = "id")
    private val eventId: String = UUID.randomUUID().toString()
    @ColumnInfo(name = "time_stamp")
    private val timeStamp: Long = System.currentTimeMillis()

    fun getEventId(): String {
        return eventId
    }

    fun getTimeStamp(): Long {
        return timeStamp
    }

    /**
     * Each call parses the stored JSON again, so changes to the returned map are not kept in the
     * event.
     */
    fun getCommonParams(): MutableMap<String, Any> {
        return commonParams.jsonToMap().toMutableMap()
    }

    fun getCustomParams(): MutableMap<String, Any> {
        return customParams.jsonToMap().toMutableMap()
    }

    companion object EventFactory {
        fun createEvent(
            pEventName: String,
            pUserId: String,
            pReId: String,
            pCommonParams: Map<String, Any>,
            pCustomParams: Map<String, Any>
        ): Event {
            return Event(
                pEventName, pUserId, pReId, pCommonParams.mapToJson(),
                    pCustomParams.mapToJson()
            )
        }
    }

}
