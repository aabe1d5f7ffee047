/*
 * Creates a BaseDatabase subclass bound to an open, writable SQLite file. @Database gives the file
 * name, version and entities. Each entity's EntityTable supplies a CREATE statement. The same
 * table list is dropped and recreated whenever the stored version differs, in either direction.
 */
package com.alrebex.rcommonlib.freeza.builder

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.alrebex.rcommonlib.freeza.BaseDatabase
import com.alrebex.rcommonlib.freeza.EntityTable
import com.alrebex.rcommonlib.freeza.annotation.Database

class DatabaseBuilder(private val context: Context) {

    /**
     * Opens the file named by the class's @Database and creates a table per entity. The tables are caches, so a
     * version change drops and recreates them.
     */
    fun <T : BaseDatabase> build(clazz: Class<T>): T {
        val info = clazz.getAnnotation(Database::class.java)
            ?: throw IllegalArgumentException("${clazz.name} has no @Database")
        // The entities are scanned up front, so a missing @Entity fails before the file is opened.
        val tables = info.entities.map { EntityTable.of(it.java) }
        val helper = object : SQLiteOpenHelper(context, info.name, null, info.version) {
            override fun onCreate(db: SQLiteDatabase) {
                tables.forEach { db.execSQL(it.createSql()) }
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                tables.forEach { db.execSQL("DROP TABLE IF EXISTS ${it.name}") }
                onCreate(db)
            }

            // SQLiteOpenHelper's default onDowngrade throws. Here a lower version is treated like
            // an upgrade instead.
            override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                onUpgrade(db, oldVersion, newVersion)
            }
        }
        // The database class needs a no-arg constructor; a private one works too.
        val database = clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // Reading writableDatabase opens or creates the file and runs onCreate or onUpgrade now,
        // on the calling thread.
        database.sqLiteDatabase = helper.writableDatabase
        return database
    }
}
