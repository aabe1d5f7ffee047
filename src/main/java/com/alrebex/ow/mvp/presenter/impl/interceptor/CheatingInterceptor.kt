/*
 * Stops the chain and runs its handler when risk control is on and RiskControlUtils reports
 * cheating. Otherwise it hands control to the next check.
 */
package com.alrebex.ow.mvp.presenter.impl.interceptor

import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.rest.BaseInterceptor
import com.alrebex.ow.rest.Chain
import com.alrebex.ow.utils.RiskControlUtils

/**
 * A riskControl value of 0 keeps this check inactive whatever the cheating result.
 */
class CheatingInterceptor(private val config: OWConfig?) : BaseInterceptor() {

    override fun intercept(chain: Chain) {
        if (isActive()) {
            getHandler()?.invoke()
        } else {
            chain.proceed()
        }
    }

    // Risk control counts as enabled when no setting is available
    override fun isActive(): Boolean = (config?.getSetting()?.riskControl ?: 1) == 1
            && RiskControlUtils.isCheating()
}
