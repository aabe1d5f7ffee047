/*
 * Interceptor that takes the package names of its tasks and asks a helper which of them are
 * uninstalled. It appends that result to the chain's shared list, then passes control on.
 */
package com.alrebex.ow.core.manager.interceptor

import com.alrebex.AppLifecycleManager
import com.alrebex.ow.core.bean.UnActionTask
import com.alrebex.ow.rest.Chain
import com.alrebex.ow.rest.Interceptor
import com.alrebex.rcommonlib.utils.ListUtils

class UninstallPackageInterceptor(
    originalData: List<UnActionTask>,
) : Interceptor {

    private val tasks = originalData

    /**
     * The chain must be a PackageFilterChain; the cast below throws for any other chain.
     */
    override fun intercept(chain: Chain) {
        val originalPackages = ArrayList<String>()
        tasks.forEach {
            originalPackages.add(it.packageName)
        }
        val unInstallPackageNames = ListUtils.getUninstalledPackages(
            AppLifecycleManager.getInstance().context, originalPackages
        )
        (chain as PackageFilterChain).filterDataResult.addAll(unInstallPackageNames)
        chain.proceed()
    }
}
