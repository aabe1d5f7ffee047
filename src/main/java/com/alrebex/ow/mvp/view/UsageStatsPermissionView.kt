/*
 * Screens the presenter opens and closes at each gating step.
 */
package com.alrebex.ow.mvp.view

interface UsageStatsPermissionView {
    fun showUsageStatsPermission()
    fun showTermesOfUsage()
    fun showSecConfirmTermesOfUsage()
    fun closeUsageStatsPermission()
    fun closeTermesOfUsage()
    fun closeSecConfirmTermesOfUsage()
    fun showCheating()
    fun closeCheating()
    /**
     * noImpressionResult defaults to 0, which is the value the presenter's impression-true jumps
     * send.
     */
    fun jumpToOfferWall(impression: Boolean, noImpressionResult: Int = 0)
    fun close()
}
