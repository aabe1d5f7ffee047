package com.alrebex.constants

/**
 * Ad type codes; SettingAdUnit maps each one to its default setting.
 */
object AdTypeConstants {

    const val AD_TYPE_2 = 2
    const val AD_TYPE_3 = 3
    const val AD_TYPE_94 = 94
    const val AD_TYPE_287 = 287
    const val AD_TYPE_42 = 42

    const val AD_TYPE_5 = 5
    const val AD_TYPE_4 = 4
    const val AD_TYPE_16 = 16
    const val AD_TYPE_14 = 14
    const val AD_TYPE_15 = 15

}
