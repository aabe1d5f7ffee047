/*
 * Passes area domain reads by id and saves straight to a DAO taken once from the AppDatabase
 * singleton, on first use of this object.
 */
package com.alrebex.ow.core.cache.repository

import com.alrebex.ow.core.bean.AreaDomain
import com.alrebex.ow.core.cache.AppDatabase
import com.alrebex.ow.core.cache.dao.AreaDomainDao

object AreaDomainRepository {

    private val areaDomainDao: AreaDomainDao = AppDatabase.getInstance().getAreaDomainDao()

    fun getAreaDomain(id:String) : AreaDomain? {
        return areaDomainDao.getAreaDomainById(id)
    }

    fun saveAreaDomain(areaDomain: AreaDomain) {
        areaDomainDao.addOrUpdateAreaDomain(areaDomain)
    }

}
