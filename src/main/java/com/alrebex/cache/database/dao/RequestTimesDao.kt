/*
 * Counts requests per unit_id for the current day. Each write stamps the row with the end of
 * today, and reads treat any row whose stamp has passed as zero. As a result, counts reset the
 * first time a unit is touched on a new day.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.RequestTimes
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase
import java.util.Calendar

class RequestTimesDao(db: BaseDatabase) : BaseDao(db) {

    /**
     * Returns today's date at 23:59:59 in the default time zone, used as the expiry stamp for a
     * count.
     */
    private fun endOfDayMillis(): Long {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        return calendar.timeInMillis
    }

    fun getByUnitId(@Parameter(columnName = "unit_id") unitId: String): RequestTimes? {
        select(RequestTimes::class.java, {
            arrayOf(unitId)
        }, null, null, 1).let {
            return if (it.isEmpty()) null else it[0]
        }
    }

    fun getRequestTimes(unitId: String): Int {
        getByUnitId(unitId).let { requestTimes ->
            if (requestTimes != null) {
                // A stamp from an earlier day is in the past, so the stale count reads as 0
                // without changing the stored row.
                return if (System.currentTimeMillis() > requestTimes.timeStamp) {
                    0
                } else {
                    requestTimes.reqTimes
                }
            } else {
                return 0
            }
        }
    }

    fun innerUpdateRequestTimes(
        @Parameter(columnName = "unit_id") unitId: String,
        times:Int, update:Boolean) {
        // Every write, whether update or insert, replaces the stamp with the end of the current
        // day.
        RequestTimes(unitId, endOfDayMillis(), times).let {
            if (update) {
                update(it, { arrayOf(unitId) }, null)
            } else {
                insert(it)
            }
        }
    }

    fun updateRequestTimes(unitId: String): Int {
        getByUnitId(unitId).let {
            // Example: a row with reqTimes 3 stamped tonight yields 4. An expired row yields 1 and
            // is overwritten, and a missing row yields 1 and is inserted. The new count is
            // returned.
            var times = 1
            if (it != null) {
                if (System.currentTimeMillis() <= it.timeStamp) {
                    times = it.reqTimes + 1
                }
            }
            innerUpdateRequestTimes(unitId, times, it != null)
            return times
        }
    }

}
