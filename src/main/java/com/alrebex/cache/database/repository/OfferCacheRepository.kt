package com.alrebex.cache.database.repository

import java.util.concurrent.ConcurrentHashMap

/**
 * Per unit, how many times the ad server has answered a bid in this process; sent with the next bid so the
 * server knows what the unit already holds.
 */
object OfferCacheRepository {

    /**
     * Held in memory only, so every count starts at 0 in each process.
     */
    private val answers = ConcurrentHashMap<String, Int>()

    fun onServerResponse(unitId: String) {
        // merge is atomic per key, so concurrent answers for one unit each add 1.
        answers.merge(unitId, 1, Int::plus)
    }

    fun getCachedOfferCount(unitId: String): Int = answers[unitId] ?: 0

    /** 1 once the unit holds a served answer, else 0. */
    fun getCacheType(unitId: String): Int = if (getCachedOfferCount(unitId) > 0) 1 else 0
}
