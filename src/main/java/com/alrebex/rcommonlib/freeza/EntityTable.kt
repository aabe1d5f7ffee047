/*
 * Maps an @Entity class to its SQLite table by reflection: the table name, a CREATE TABLE
 * statement, ContentValues for writes, and entities rebuilt from cursor rows. Each class is
 * scanned once and cached in a process-wide map. One ordered column list drives createSql, values
 * and read, so the SQL type chosen for a field matches how that field is written and read back.
 */
package com.alrebex.rcommonlib.freeza

import android.content.ContentValues
import android.database.Cursor
import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey
import java.lang.reflect.Field
import java.util.concurrent.ConcurrentHashMap

/**
 * The table of an @Entity class: its @ColumnInfo fields, superclasses' included.
 */
internal class EntityTable private constructor(private val clazz: Class<*>) {

    val name: String = clazz.getAnnotation(Entity::class.java)?.tableName
        ?: throw IllegalArgumentException("${clazz.name} has no @Entity")

    /**
     * Fields are collected from the class upward through its superclasses. When two declare the
     * same column name, distinctBy keeps the subclass field. setAccessible lets private fields be
     * read and written.
     */
    private val columns: List<Pair<String, Field>> = generateSequence<Class<*>>(clazz) { it.superclass }
        .flatMap { it.declaredFields.asSequence() }
        .mapNotNull { field -> field.getAnnotation(ColumnInfo::class.java)?.let { it.name to field } }
        .distinctBy { it.first }
        .onEach { it.second.isAccessible = true }
        .toList()

    fun createSql(): String = columns.joinToString(", ", "CREATE TABLE IF NOT EXISTS $name (", ")") { (column, field) ->
        val type = when (field.type.kotlinObjectType) {
            Int::class.javaObjectType, Long::class.javaObjectType, Short::class.javaObjectType,
            Byte::class.javaObjectType, Boolean::class.javaObjectType -> "INTEGER"
            Double::class.javaObjectType, Float::class.javaObjectType -> "REAL"
            else -> "TEXT"
        }
        // An integer @PrimaryKey gets AUTOINCREMENT, so SQLite supplies the key when values()
        // leaves it out. A key of any other type is a plain PRIMARY KEY.
        val key = field.isAnnotationPresent(PrimaryKey::class.java)
        "$column $type" + if (key && type == "INTEGER") " PRIMARY KEY AUTOINCREMENT" else if (key) " PRIMARY KEY" else ""
    }

    /**
     * All columns, or only [only]; a numeric key still at 0 is left to SQLite.
     */
    fun values(entity: Any, only: String? = null): ContentValues = ContentValues().apply {
        for ((column, field) in columns) {
            if (only != null && column != only) continue
            val value = field.get(entity)
            // This also applies to updates: a key still at 0 is not written, so the stored key is
            // left unchanged.
            if (field.isAnnotationPresent(PrimaryKey::class.java) && value is Number && value.toLong() == 0L) continue
            when (value) {
                // null writes NULL. Types not listed are written as their toString() text.
                null -> putNull(column)
                is Int -> put(column, value)
                is Long -> put(column, value)
                is Short -> put(column, value)
                is Byte -> put(column, value)
                is Double -> put(column, value)
                is Float -> put(column, value)
                is Boolean -> put(column, value)
                else -> put(column, value.toString())
            }
        }
    }

    fun read(cursor: Cursor): Any {
        // When allocate runs no constructor, fields that are not columns keep JVM defaults (null,
        // 0, false) rather than their initializers.
        val entity = allocate(clazz)
        for ((column, field) in columns) {
            val index = cursor.getColumnIndex(column)
            // A column missing from the result set is skipped, and the field keeps its allocated
            // value.
            if (index < 0) continue
            if (cursor.isNull(index)) {
                // A primitive field cannot hold NULL, so it keeps its allocated value. Other
                // fields are set to null.
                if (!field.type.isPrimitive) field.set(entity, null)
                continue
            }
            field.set(entity, when (field.type.kotlinObjectType) {
                Int::class.javaObjectType -> cursor.getInt(index)
                Long::class.javaObjectType -> cursor.getLong(index)
                Short::class.javaObjectType -> cursor.getShort(index)
                // Cursor has no byte getter, so the int is narrowed; for example, 300 becomes 44.
                Byte::class.javaObjectType -> cursor.getInt(index).toByte()
                // Any nonzero stored value reads as true, matching the 1 or 0 written for
                // booleans.
                Boolean::class.javaObjectType -> cursor.getInt(index) != 0
                Double::class.javaObjectType -> cursor.getDouble(index)
                Float::class.javaObjectType -> cursor.getFloat(index)
                else -> cursor.getString(index)
            })
        }
        return entity
    }

    companion object {
        private val tables = ConcurrentHashMap<Class<*>, EntityTable>()

        /**
         * Cached per class, so the reflective scan runs once per entity type.
         */
        fun of(clazz: Class<*>): EntityTable = tables.getOrPut(clazz) { EntityTable(clazz) }

        /**
         * Turns a primitive class such as int into its boxed class, so each when compares against
         * one set of classes.
         */
        private val Class<*>.kotlinObjectType: Class<*>
            get() = if (isPrimitive) kotlin.javaObjectType else this

        /**
         * Entities without a no-arg constructor (such as the tracking Event) are allocated without running one; the
         * row then sets every column field.
         */
        private fun allocate(clazz: Class<*>): Any = try {
            // A no-arg constructor is preferred, even a private one, so that field initializers
            // run.
            clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        } catch (e: NoSuchMethodException) {
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val unsafe = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
            unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, clazz)!!
        }
    }
}
