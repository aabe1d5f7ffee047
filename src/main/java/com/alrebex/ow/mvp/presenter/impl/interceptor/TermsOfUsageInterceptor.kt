/*
 * Stops the chain and runs its handler until the model reports terms accepted for this context,
 * then passes on. onTermsAccepted saves that flag.
 */
package com.alrebex.ow.mvp.presenter.impl.interceptor

import android.content.Context
import com.alrebex.ow.mvp.model.TermsModel
import com.alrebex.ow.rest.BaseInterceptor
import com.alrebex.ow.rest.Chain

class TermsOfUsageInterceptor(private val context: Context, private val model: TermsModel) : BaseInterceptor() {

    override fun intercept(chain: Chain) {
        if (isActive()) {
            getHandler()?.invoke()
        } else {
            chain.proceed()
        }
    }

    override fun isActive(): Boolean = !model.isTermsAccepted(context)
}
