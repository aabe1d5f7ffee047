/*
 * Stores one usage record per package name and reads them back either one at a time or all
 * together.
 */
package com.alrebex.ow.core.cache.dao

import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

/**
 * [UsageBean] 操作类
 */
class UsageDao(db: BaseDatabase): BaseDao(db) {

    /**
     * 添加或者更新一个 [UsageBean] 数据
     */
    fun addOrUpdateUsageBean(
        usageBean: UsageBean,
        @Parameter(columnName = "package_name") packageName: String = usageBean.packageName
    ) {
        // This check goes through getUsageBean, which stops at one row. A found record is updated
        // where the package name matches; otherwise the record is inserted.
        if (getUsageBean(packageName) != null) {
            update(
                usageBean,
                whereArgs = { arrayOf(packageName) }
            )
        } else {
            insert(
                usageBean
            )
        }
    }

    /**
     * 获取所有的 使用数据
     */
    fun getAllUsageBean() = select(UsageBean::class.java)

    /**
     * 获取一个 [UsageBean] 数据
     */
    fun getUsageBean(
        @Parameter(columnName = "package_name") packageName: String
    ): UsageBean? {
        // limit = 1 fetches at most one matching row. An empty result returns null from the whole
        // method, not only from the let block.
        return select(
            UsageBean::class.java,
            whereArgs = { arrayOf(packageName) },
            limit = 1
        ).let {
            if (it.isEmpty())
                return null
            it[0]
        }
    }

}
