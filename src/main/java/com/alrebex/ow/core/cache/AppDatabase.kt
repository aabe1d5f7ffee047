/*
 * Declares the database that holds four entity tables and hands out DAO objects over it. The
 * instance is built once by DatabaseBuilder, using the application context from
 * AppLifecycleManager. It is kept in a holder object and reached through getInstance(). Each DAO
 * getter wraps that same instance in a new DAO object.
 */
package com.alrebex.ow.core.cache

import com.alrebex.AppLifecycleManager
import com.alrebex.ow.core.bean.AreaDomain
import com.alrebex.ow.core.bean.FilterUsageStats
import com.alrebex.ow.core.bean.UnActionTask
import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.core.cache.dao.AreaDomainDao
import com.alrebex.ow.core.cache.dao.DiscoveryFilterUsageStatsDao
import com.alrebex.ow.core.cache.dao.UnActionTaskDao
import com.alrebex.ow.core.cache.dao.UsageDao
import com.alrebex.rcommonlib.freeza.builder.DatabaseBuilder
import com.alrebex.rcommonlib.freeza.annotation.Database
import com.alrebex.rcommonlib.freeza.BaseDatabase

@Database(
    entities = [UnActionTask::class, UsageBean::class, AreaDomain::class, FilterUsageStats::class],
    version = 5,
    name = "ow_core.db"
)
class AppDatabase: BaseDatabase() {

    private object DatabaseHolder {
        private var instance: AppDatabase

        /**
         * Runs only once, on the holder's first access, and JVM class initialization keeps it
         * single even across threads. AppLifecycleManager must already hold a context at this
         * point.
         */
        init {
            val appContext = AppLifecycleManager.getInstance().context
            val builder = DatabaseBuilder(appContext)
            instance = builder.build(AppDatabase::class.java)
        }

        fun getDatabase() = instance
    }

    companion object {
        /**
         * The holder is read when the companion is initialized, so the database is built at that
         * moment rather than inside getInstance().
         */
        private val instance = DatabaseHolder.getDatabase()

        fun getInstance() = instance
    }

    /**
     * 获取 [UnActionTask] 操作类
     */
    fun getUnActionTaskDao() = UnActionTaskDao(this)

    /**
     * 获取 [UsageBean] 操作类
     */
    fun getUsageDao() = UsageDao(this)

    /**
     * 获取 [AreaDomainDao] 操作类
     */
    fun getAreaDomainDao() = AreaDomainDao(this)

    /**
     * 获取 [FilterUsageStats] 操作类
     */
    fun getDiscoveryFilterUsageStatsDao() = DiscoveryFilterUsageStatsDao(this)

}
