/*
 * Counts requests per unit id, with an LruCache in front of the request-times DAO. Once the clock
 * passes the end-of-day mark set at the last increment, the cache is cleared, so counts are read
 * from the database again.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.LruCache
import com.alrebex.cache.database.core.AppDatabase
import java.util.Calendar

internal object RequestTimesRepository {

    private val requestTimesDao = AppDatabase.getInstance().requestTimesDao()

    private val requestTimesCache = LruCache<String, Int>(7)

    private var lastResetTime: Long = 0L

    // 获取当天最后瞬时时间点
    private fun getEndOfDayMillis(): Long {
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
        }
        return calendar.timeInMillis
    }

    /**
     * Only reports the next count, which is the stored count plus one; refreshRequestTimes does
     * the write. For example, a stored 3 yields 4 on every call until a refresh. While
     * lastResetTime is 0, nothing is cleared.
     */
    fun incrementRequestTimes(unitId: String): Int {
        lastResetTime.takeIf { it != 0L }
            ?.takeIf {
                System.currentTimeMillis() > lastResetTime
            }?.let {
                requestTimesCache.clear()
            }
        val times = getRequestTimes(unitId) + 1
        lastResetTime = getEndOfDayMillis()
        return times
    }

    fun refreshRequestTimes(unitId: String) {
        val times = requestTimesDao.updateRequestTimes(unitId)
        requestTimesCache.put(unitId, times)
    }

    fun getRequestTimes(unitId: String): Int {
        return requestTimesCache[unitId] ?:
        requestTimesDao.getRequestTimes(unitId).also {
            requestTimesCache.put(unitId, it)
        }
    }
}
