package com.alrebex.ow.core.usage.listener

import com.alrebex.ow.core.bean.UsageBean

/**
 * 使用变更监听接口
 */
internal interface UsageChangeListener {

    /**
     * 使用时间变更回调
     * @param changedUsageBeanList 变更的使用数据集合
     */
    fun onUsageChanged(changedUsageBeanList: List<UsageBean>)
}
