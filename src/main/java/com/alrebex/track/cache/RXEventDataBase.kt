/*
 * Builds one RXEventDataBase for the Event table through DatabaseBuilder and hands out DAOs bound
 * to it. The private holder object builds the database when it is first touched, and the companion
 * keeps that same instance. Tracker must therefore already have a non-null context before
 * getInstance is first called.
 */
package com.alrebex.track.cache

import com.alrebex.rcommonlib.freeza.BaseDatabase
import com.alrebex.rcommonlib.freeza.annotation.Database
import com.alrebex.rcommonlib.freeza.builder.DatabaseBuilder
import com.alrebex.track.Tracker
import com.alrebex.track.cache.dao.EventDao
import com.alrebex.track.event.Event

/**
 * @description: singleton class for setup database instance
 * RXEventDataBase provide an instance of database
 * @property database: instance container
 */
@Database(entities = [Event::class], version = 1, name = "rxsdk_event.db")
internal class RXEventDataBase : BaseDatabase() {

    private object DatabaseHolder {
        private val database: RXEventDataBase =
            with(DatabaseBuilder(Tracker.Companion.getInstance().getContext()!!)) {
                build(RXEventDataBase::class.java)
            }

        fun getDatabase(): RXEventDataBase {
            return database
        }
    }

    companion object {
        private val database: RXEventDataBase = DatabaseHolder.getDatabase()

        fun getInstance(): RXEventDataBase {
            return database
        }
    }

    fun getRXEventDao(): EventDao {
        // Each call makes a new EventDao over this same database.
        return EventDao(this)
    }

}
