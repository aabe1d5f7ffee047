package com.alrebex.cache.database

/**
 * Other names the cache database is reached by.
 */
typealias AppDatabase = com.alrebex.cache.database.core.AppDatabase

typealias CacheDatabase = com.alrebex.cache.database.core.AppDatabase
