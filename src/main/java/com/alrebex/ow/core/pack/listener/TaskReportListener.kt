package com.alrebex.ow.core.pack.listener

import com.alrebex.ow.core.bean.UsageBean

/**
 * interface for receiving the usage report.
 */
interface TaskReportListener {
    /**
     * isNew defaults to false; the listeners shown here never read it.
     */
    fun onStepChanged(bean: UsageBean, offerStatus: Int, isNew: Boolean = false)
}
