package com.alrebex.track

import android.content.Context
import com.alrebex.track.event.Event
import com.alrebex.track.scheduler.impl.QueueScheduler
import com.alrebex.track.sender.StatEventSender
import java.util.UUID

/**
 * The SDK's event tracker: each event is stored in the event database, then sent to the stat server and removed
 * by the queue scheduler's thread. Events tracked before start are dropped.
 */
class Tracker private constructor() {

    companion object {
        private val instance = Tracker()

        fun getInstance() = instance
    }

    /**
     * context is written last in start and read first in track. The volatile write makes
     * commonParams and userId visible to any thread that sees a non-null context.
     */
    @Volatile
    private var context: Context? = null
    private var commonParams: Map<String, Any> = emptyMap()
    private var userId = ""

    /** Ties together the events of one run. */
    private val reId = UUID.randomUUID().toString()

    /**
     * Lazy, so the scheduler and sender are built at the first tracked event.
     */
    private val scheduler by lazy { QueueScheduler().apply { setSender(StatEventSender()) } }

    fun getContext(): Context? = context

    /**
     * [params] go with every event; its "rxuid" is the events' user id.
     */
    fun start(context: Context, params: Map<String, Any>) {
        // A copy, so later changes to the caller's map do not reach events.
        commonParams = HashMap(params)
        userId = params["rxuid"]?.toString() ?: ""
        this.context = context.applicationContext
    }

    /** Null values are left out. */
    fun track(name: String, params: Map<String, Any?> = emptyMap()) {
        // Before start, the event is dropped and nothing is stored.
        context ?: return
        val custom = HashMap<String, Any>()
        params.forEach { (key, value) -> if (value != null) custom[key] = value }
        scheduler.store(Event.createEvent(name, userId, reId, commonParams, custom))
    }
}
