/*
 * Integer codes for ad types. SettingAdUnit maps each code to its default setting and throws for
 * any code not listed here.
 */
package com.alrebex.constants

object AdTypeConstants {

    const val AD_TYPE_BANNER = 2
    const val AD_TYPE_SPLASH = 3
    const val AD_TYPE_REWARD_VIDEO = 94
    const val AD_TYPE_INTERSTITIAL = 287
    const val AD_TYPE_NATIVE = 42

    const val AD_TYPE_FLOW_ICON = 5
    const val AD_TYPE_NATIVE_ICON = 4
    const val AD_TYPE_OW_NATIVE = 16
    const val AD_TYPE_OW_NATIVE_ICON = 14
    const val AD_TYPE_OW_FLOW_ICON = 15

}
