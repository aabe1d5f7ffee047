/*
 * Forwards lookups of one UsageBean by package name, of the whole list, and saves to a UsageDao
 * taken once from the AppDatabase singleton; nothing is held in memory.
 */
package com.alrebex.ow.core.cache.repository

import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.core.cache.AppDatabase
import com.alrebex.ow.core.cache.dao.UsageDao

object UsageCacheRepository {

    private val usageDao: UsageDao = AppDatabase.getInstance().getUsageDao()

    fun getUsageBean(packageName:String) : UsageBean? {
        return usageDao.getUsageBean(packageName)
    }

    fun getAllUsageBeans() : List<UsageBean> {
        return usageDao.getAllUsageBean()
    }

    fun saveUsageBean(usageBean: UsageBean) {
        usageDao.addOrUpdateUsageBean(usageBean)
    }

}
