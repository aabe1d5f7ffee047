/*
 * Caches area domain records keyed by id. A record is inserted the first time its id is seen and
 * updated after that.
 */
package com.alrebex.ow.core.cache.dao

import com.alrebex.ow.core.bean.AreaDomain
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

/**
 * 域名缓存
 */
class AreaDomainDao(db: BaseDatabase): BaseDao(db) {

    fun addOrUpdateAreaDomain(
        areaDomain: AreaDomain,
        @Parameter(columnName = "id") id: String = areaDomain.id
    ) {
        // The id defaults to the record's own id, and a lookup picks insert or update, so a second
        // call with the same id updates instead of inserting.
        if (getAreaDomainById(id) == null) {
            insert(areaDomain)
        } else {
            update(areaDomain, whereArgs = { arrayOf(id) })
        }
    }

    fun getAreaDomainById(
        @Parameter(columnName = "id") id: String
    ): AreaDomain? {
        return select(AreaDomain::class.java, whereArgs = { arrayOf(id)}).let {
            if (it.isEmpty())
                // This return leaves the whole method, not just the let block; otherwise the first
                // row is the result.
                return null
            else
                it[0]
        }
    }

}
