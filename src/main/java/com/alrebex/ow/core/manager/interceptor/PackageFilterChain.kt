/*
 * Interceptor chain that hands one shared mutable list of package names to every step, so each
 * interceptor can edit that list before it proceeds.
 */
package com.alrebex.ow.core.manager.interceptor

import com.alrebex.ow.rest.Chain
import com.alrebex.ow.rest.Interceptor
import com.alrebex.ow.rest.RealInterceptorChain

class PackageFilterChain(
    var filterDataResult: MutableList<String>,
    private val interceptors: List<Interceptor>,
    private val index: Int = 0,
    private val onFinished: (() -> Unit)? = null,
) :
    RealInterceptorChain(interceptors, index, onFinished) {

    override fun next(): Chain {
        return PackageFilterChain(filterDataResult, interceptors, index + 1, onFinished)
    }

}
