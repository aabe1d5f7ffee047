/*
 * Click input for the handlers: context, ad, user agent, extra content. JumpResult carries one
 * jump's outcome.
 */
package com.alrebex.click2.bean

import android.content.Context
import com.alrebex.bean.AdInfo

interface ClickableBean {

    val applicationContext: Context

    val adInfo: AdInfo?

    val ua: String

    val otherContent: String

    /**
     * Mutable, so handlers fill it in place; lastHttpCode starts at 200 and htmlContent empty.
     */
    class JumpResult(
        var targetUrl: String,
        var lastHttpCode: Int = 200,
        var htmlContent: String = "",
        var jump302TimesTimeout: Boolean = false
    ) {
        var errorMessage: String? = null

    }

}
