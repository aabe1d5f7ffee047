/*
 * Base for interceptors that hold one optional no-argument callback, replaced on each setHandler
 * call, and report through isActive whether they currently apply.
 */
package com.alrebex.ow.rest

abstract class BaseInterceptor : Interceptor {

    private var handler: (() -> Unit)? = null

    protected fun getHandler(): (() -> Unit)? {
        return handler
    }

    protected fun updateHandler(newHandler: (() -> Unit)?) {
        handler = newHandler
    }

    fun setHandler(handler:() -> Unit) {
        updateHandler(handler)
    }

    abstract fun isActive(): Boolean
}
