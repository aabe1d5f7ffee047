package com.alrebex.bean

/**
 * What a click handler needs of an ad: where and how its click jumps.
 */
abstract class AdInfo {
    /**
     * Null when the ad names no package.
     */
    abstract val packageName: String?

    /** 0 default, 2 market, 3 APK download, 4 open URL, 8 interactive H5 page. */
    abstract val clickJumpType: Int
    abstract val clickJumpUrl: String
    abstract val offerId: String
    /**
     * OfferBase builds it as unitId_offerId.
     */
    abstract val uniqueId: String

    /** 1 waits for the H5 page to load before the jump counts. */
    abstract val offerType: Int
    abstract val isWebviewSpider: Boolean
}
