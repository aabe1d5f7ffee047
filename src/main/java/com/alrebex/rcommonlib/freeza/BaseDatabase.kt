package com.alrebex.rcommonlib.freeza

import android.database.sqlite.SQLiteDatabase

/**
 * Base of every database class; DatabaseBuilder opens the SQLite file named by its @Database and hands it here.
 */
open class BaseDatabase {

    lateinit var sqLiteDatabase: SQLiteDatabase
        internal set
}
