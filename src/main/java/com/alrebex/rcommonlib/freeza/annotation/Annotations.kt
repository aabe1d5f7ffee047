package com.alrebex.rcommonlib.freeza.annotation

import kotlin.reflect.KClass

/**
 * Names the SQLite file of a database class, its version and the entity classes it holds a table for.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Database(val entities: Array<KClass<*>>, val version: Int, val name: String)

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Entity(val tableName: String)

/**
 * Field-only, so that on a Kotlin constructor property it lands on the backing field read by reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ColumnInfo(val name: String)

/**
 * An Int or Long key left at 0 on insert is assigned by SQLite.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey

/**
 * Marks a DAO method parameter as the column that BaseDao's WHERE argument at the same position is compared with.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Parameter(val columnName: String)
