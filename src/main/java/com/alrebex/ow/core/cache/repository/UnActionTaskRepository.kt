/*
 * Forwards reads to getEffectiveUnActionTask and saves to addOrUpdateUnActionTask on a DAO taken
 * once from the AppDatabase singleton, keeping nothing in memory.
 */
package com.alrebex.ow.core.cache.repository

import com.alrebex.ow.core.bean.UnActionTask
import com.alrebex.ow.core.cache.AppDatabase
import com.alrebex.ow.core.cache.dao.UnActionTaskDao

object UnActionTaskRepository {

    private val unActionTaskDao: UnActionTaskDao = AppDatabase.getInstance().getUnActionTaskDao()

    fun getEffectiveUnActionTasks() : List<UnActionTask>{
        return unActionTaskDao.getEffectiveUnActionTask()
    }

    fun saveUnActionTask(unActionTask:UnActionTask){
        unActionTaskDao.addOrUpdateUnActionTask(unActionTask)
    }

}
