/*
 * An interactive ad offer that is also its own ClickableBean, supplying the click layer with the
 * app context, itself as the ad info, and the SDK's web user agent.
 */
package com.alrebex.cache.database.entity

import android.content.Context
import com.alrebex.AppLifecycleManager
import com.alrebex.Const
import com.alrebex.bean.AdInfo
import com.alrebex.click2.bean.ClickableBean
import com.alrebex.rcommonlib.freeza.annotation.Entity

@Entity(tableName = "rx_offer_interactive")
class OfferInteractive : OfferBase(), ClickableBean {

    override val applicationContext: Context
        get() = AppLifecycleManager.getInstance().context

    /**
     * Returns the row itself, so clickJumpUrl and uniqueId come from OfferBase.
     */
    override val adInfo: AdInfo
        get() = this

    override val ua: String
        get() = Const.WebConfig.userAgent

    override val otherContent: String
        get() = ""

    /** Cached less than the setting's adCacheTime seconds ago. */
    fun isCacheValid(setting: Setting): Boolean = System.currentTimeMillis() - cacheTime < setting.adCacheTime * 1000
}
