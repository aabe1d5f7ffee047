package com.alrebex.ow.utils

import com.alrebex.ow.core.manager.CommonParams

/**
 * Judges the user and the device from the device-state codes the server gave (u_stat_list, d_stat):
 * no code, or "0", is clean.
 */
object RiskControlUtils {

    fun isCheating(): Boolean = isFlagged("status_code")

    fun isRiskDevice(): Boolean = isFlagged("device_code")

    /**
     * Only an absent key or "0" counts as not flagged. Any other value flags.
     */
    private fun isFlagged(key: String): Boolean = CommonParams.getDeviceStateParams()[key].let { it != null && it != "0" }
}
