/*
 * Adds the items from originalData whose package names ListUtils.getUninstalledPackages returns to
 * the chain's list, then always calls proceed; if any name is returned, the chain must be a
 * FilterChain or the cast throws.
 */
package com.alrebex.ow.mvp.model.impl.interceptor.discovery

import android.content.Context
import com.alrebex.ow.mvp.model.entity.DiscoveryItem
import com.alrebex.ow.rest.Chain
import com.alrebex.ow.rest.Interceptor
import com.alrebex.rcommonlib.utils.ListUtils

class UninstalledPackageInterceptor(
    private val context: Context,
    private val originalData: List<DiscoveryItem>
) : Interceptor {

    override fun intercept(chain: Chain) {
        val packageNames = mutableListOf<String>()
        originalData.forEach {
            packageNames.add(it.packageName)
        }
        val result = ListUtils.getUninstalledPackages(context, packageNames)
        if (result.size > 0) {
            for (bean in result) {
                // find takes only the first item with that name, so several items sharing a name
                // add just one, while a name returned twice adds its item twice.
                originalData.find {
                    it.packageName == bean
                }?.let {
                    (chain as FilterChain).dataList.add(it)
                }
            }
        }
        chain.proceed()
    }

}
