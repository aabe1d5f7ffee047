/*
 * Stops the chain and runs its handler while usage-stats permission is missing, and passes on once
 * it is granted.
 */
package com.alrebex.ow.mvp.presenter.impl.interceptor

import android.content.Context
import android.os.Build
import com.alrebex.ow.rest.BaseInterceptor
import com.alrebex.ow.rest.Chain
import com.alrebex.ow.utils.UsageAccessChecker

class UsageStatsInterceptor(private val context: Context) : BaseInterceptor() {

    override fun intercept(chain: Chain) {
        if (isActive()) {
            getHandler()?.invoke()
        } else {
            chain.proceed()
        }
    }

    /**
     * Stays false below API 21, so older devices always proceed without being asked.
     */
    override fun isActive(): Boolean {
        var isActive = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isActive = !UsageAccessChecker.hasUsageStatsPermission(context)
        }
        return isActive
    }
}
