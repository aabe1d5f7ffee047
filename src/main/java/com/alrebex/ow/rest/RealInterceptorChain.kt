/*
 * Runs a list of interceptors in order. Each chain object holds one position, and proceed passes
 * the interceptor at that position a chain for the next position.
 */
package com.alrebex.ow.rest

open class RealInterceptorChain(private val interceptors: List<Interceptor>, private val index: Int = 0, private val onFinish: (() -> Unit)? = null) : Chain {

    override fun proceed() {
        // Past the last interceptor the optional onFinish runs, and with an empty list it runs on
        // the first proceed. If any interceptor skips proceed, onFinish never runs.
        if (index >= interceptors.size) {
            onFinish?.invoke()
            return
        }
        val nextChain = next()
        val interceptor = interceptors[index]
        interceptor.intercept(nextChain)
    }

    /**
     * Open so a subclass can choose the chain object handed to the next interceptor.
     */
    open fun next(): Chain {
        return RealInterceptorChain(interceptors, index + 1, onFinish)
    }
}
