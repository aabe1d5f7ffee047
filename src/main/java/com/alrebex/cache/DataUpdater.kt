/*
 * Receives a value of type T to apply as an update.
 */
package com.alrebex.cache

interface DataUpdater<T> {
    fun update(data: T)
}
