/*
 * Inserts, queries, updates and deletes @Entity rows in SQLite, using EntityTable for table names,
 * column values and reading rows back. where() turns the lazy value and operator arrays into a
 * parameterized selection. It takes the column names from the stack: the @Parameter annotations on
 * the subclass method that made the call. So whenever values are passed, the call must come from
 * such a method. With no value lambda, no WHERE clause is built and every row is affected.
 */
package com.alrebex.rcommonlib.freeza

import com.alrebex.rcommonlib.freeza.annotation.Parameter

/**
 * Reflective data access for @Entity classes. A WHERE clause pairs the values of `argsArray` / `whereArgs`, in
 * order, with the @Parameter columns of the calling DAO method and with the operators of `symbols` / `where`
 * ("=" when absent).
 */
open class BaseDao(private val db: BaseDatabase) {

    fun insert(entity: Any) {
        val table = EntityTable.of(entity.javaClass)
        db.sqLiteDatabase.insert(table.name, null, table.values(entity))
    }

    inline fun <reified T> select(
        noinline argsArray: (() -> Array<out Any>)? = null,
        noinline symbols: (() -> Array<String>)? = null,
        orderBy: String? = null,
        limit: Int? = null
    ): MutableList<T> = select(T::class.java, argsArray, symbols, orderBy, limit)

    fun <T> select(
        clazz: Class<T>,
        whereArgs: (() -> Array<out Any>)? = null,
        where: (() -> Array<String>)? = null,
        orderBy: String? = null,
        limit: Int? = null
    ): MutableList<T> {
        val table = EntityTable.of(clazz)
        val (selection, args) = where(whereArgs, where)
        db.sqLiteDatabase.query(table.name, null, selection, args, null, null, orderBy, limit?.toString()).use { cursor ->
            val list = mutableListOf<T>()
            while (cursor.moveToNext()) {
                list.add(clazz.cast(table.read(cursor)))
            }
            return list
        }
    }

    /**
     * Writes every column of [entity], or only [columnName], into the matching rows; returns their count.
     */
    fun update(entity: Any, argsArray: (() -> Array<out Any>)?, columnName: String? = null): Int {
        val table = EntityTable.of(entity.javaClass)
        // No operators are passed, so every condition of an update compares with "=".
        val (selection, args) = where(argsArray, null)
        return db.sqLiteDatabase.update(table.name, table.values(entity, columnName), selection, args)
    }

    fun update(entity: Any, whereArgs: () -> Array<out Any>): Int = update(entity, whereArgs, null)

    inline fun <reified T> delete(noinline argsArray: (() -> Array<out Any>)? = null): Int =
        delete(T::class.java, argsArray, null)

    fun delete(clazz: Class<*>, argsArray: (() -> Array<out Any>)?, symbols: (() -> Array<String>)?): Int {
        val (selection, args) = where(argsArray, symbols)
        return db.sqLiteDatabase.delete(EntityTable.of(clazz).name, selection, args)
    }

    private fun where(values: (() -> Array<out Any>)?, symbols: (() -> Array<String>)?): Pair<String?, Array<String>?> {
        // Returning null for both selection and args lets SQLite apply the call to all rows, and
        // the stack walk is skipped.
        val args = values?.invoke() ?: return null to null
        val columns = callerColumns()
        val operators = symbols?.invoke()
        // Example: values [5, true], columns [id, done] and operators [">"] give "id > ? AND done
        // = ?". There must be at least as many columns as values.
        val selection = args.indices.joinToString(" AND ") { "${columns[it]} ${operators?.getOrNull(it) ?: "="} ?" }
        // Booleans become "1" or "0", matching the INTEGER storage that EntityTable writes. Other
        // values use toString(), so [5, true] gives ["5", "1"].
        return selection to Array(args.size) { if (args[it] is Boolean) (if (args[it] == true) "1" else "0") else args[it].toString() }
    }

    /**
     * The @Parameter columns of the first method up the stack that belongs to this DAO's own class.
     */
    private fun callerColumns(): List<String> {
        // The classes from the runtime class up to, but not including, BaseDao. Only stack frames
        // of these classes are matched.
        val daoClasses = generateSequence<Class<*>>(javaClass) { it.superclass }.takeWhile { it != BaseDao::class.java }
        for (frame in Thread.currentThread().stackTrace) {
            val clazz = daoClasses.firstOrNull { it.name == frame.className } ?: continue
            // Methods are matched by name only, so among overloads the one with the most
            // @Parameter columns wins. Parameters without the annotation are skipped.
            val columns = clazz.declaredMethods.filter { it.name == frame.methodName }.map { method ->
                method.parameterAnnotations.mapNotNull { annotations -> annotations.filterIsInstance<Parameter>().firstOrNull()?.columnName }
            }.maxByOrNull { it.size }
            if (!columns.isNullOrEmpty()) return columns
        }
        throw IllegalStateException("no @Parameter columns on the DAO method calling ${javaClass.name}")
    }
}
