/*
 * Carries one shared list of discovery items through a sequence of interceptors, and each
 * interceptor may read or change the list before it calls proceed.
 */
package com.alrebex.ow.mvp.model.impl.interceptor.discovery

import com.alrebex.ow.mvp.model.entity.DiscoveryItem
import com.alrebex.ow.rest.Chain
import com.alrebex.ow.rest.Interceptor
import com.alrebex.ow.rest.RealInterceptorChain

class FilterChain(
    filterDataList: MutableList<DiscoveryItem>,
    private val interceptors: List<Interceptor>,
    private val index: Int = 0,
    private val callback: (() -> Unit)? = null,
) : RealInterceptorChain(interceptors, index, onFinish = callback) {

    var dataList = filterDataList

    /**
     * The next link gets the same list object, not a copy, so changes made by earlier interceptors
     * are seen by later ones.
     */
    override fun next(): Chain {
        return FilterChain(dataList, interceptors, index + 1, callback)
    }

}
