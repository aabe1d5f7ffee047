/*
 * Holds a bounded map that evicts the least recently read or written entry once it holds more than
 * maxSize; each method synchronizes on the cache instance.
 */
package com.alrebex.cache

/**
 * Keeps the [maxSize] most recently used entries.
 */
class LruCache<K, V>(private val maxSize: Int) {

    /**
     * Access order (true) lets get reorder entries; with maxSize 2, after put a, put b, get a, put
     * c, b is evicted.
     */
    private val map = object : LinkedHashMap<K, V>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > maxSize
    }

    @Synchronized
    fun containsKey(key: K) = map.containsKey(key)

    @Synchronized
    operator fun get(key: K): V? = map[key]

    @Synchronized
    fun put(key: K, value: V) {
        map[key] = value
    }

    @Synchronized
    fun clear() = map.clear()
}
