/*
 * Keeps a snapshot of one discovery offer in table rx_ow_usagecache, keyed by campaign id,
 * together with the moment it was used. parseFromDiscovery fills the columns in place from a
 * DiscoveryItem, so an instance built from its defaults can be filled and then saved.
 */
package com.alrebex.ow.core.bean

import com.alrebex.ow.mvp.model.entity.DiscoveryItem
import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey

/**
 * Every column has a non-null default, so an empty instance can be made first and filled later;
 * taskType starts at 1 rather than 0.
 */
@Entity(tableName = "rx_ow_usagecache")
data class FilterUsageStats(

    @PrimaryKey
    @ColumnInfo(name = "campaign_id")
    var campaignId: String = "",

    @ColumnInfo(name = "title")
    var title: String = "",

    @ColumnInfo(name = "body")
    var body: String = "",

    @ColumnInfo(name = "package_name")
    var packageName: String = "",

    @ColumnInfo(name = "icon")
    var iconUrl: String = "",

    @ColumnInfo(name = "image")
    var imageUrl: String = "",

    @ColumnInfo(name = "impression_url")
    var impressionUrl: String = "",

    @ColumnInfo(name = "click_url")
    var clickUrl: String = "",

    @ColumnInfo(name = "notice_url")
    var noticeUrl: String = "",

    @ColumnInfo(name = "cta")
    var cta: String = "",

    @ColumnInfo(name = "total_reward")
    var totalReward: Int = 0,

    @ColumnInfo(name = "task_step_desc")
    var taskStepDesc: String = "",

    @ColumnInfo(name = "task_id")
    var taskId: Int = 0,

    @ColumnInfo(name = "task_type")
    var taskType: Int = 1,

    @ColumnInfo(name = "usage_time")
    var usageTime: Long = 0
) {
    /**
     * Overwrites all fifteen columns, including the primary key campaignId: fourteen come from the
     * item, and usageTime comes from the caller, who decides which moment is recorded.
     */
    fun parseFromDiscovery(discoveryItem: DiscoveryItem, usageTime: Long) {
        this.campaignId = discoveryItem.campaignId
        this.title = discoveryItem.title
        this.body = discoveryItem.body
        this.packageName = discoveryItem.packageName
        this.iconUrl = discoveryItem.iconUrl
        this.imageUrl = discoveryItem.imageUrl
        this.impressionUrl = discoveryItem.impressionUrl
        this.clickUrl = discoveryItem.clickUrl
        this.noticeUrl = discoveryItem.noticeUrl
        this.cta = discoveryItem.cta
        this.totalReward = discoveryItem.totalReward
        this.taskStepDesc = discoveryItem.taskStepDesc
        this.taskId = discoveryItem.taskId
        this.taskType = discoveryItem.taskType
        this.usageTime = usageTime
    }
}
