/*
 * Stores a replacement host in table rx_ow_domain with its update time, and rewrites the host of a
 * URL to that stored domain when the result still passes a URL check.
 */
package com.alrebex.ow.core.bean

import android.text.TextUtils
import android.webkit.URLUtil
import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey
import java.net.MalformedURLException
import java.net.URL

@Entity(tableName = "rx_ow_domain")
data class AreaDomain(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String = "",

    @ColumnInfo(name = "domain")
    var domain: String = "",

    @ColumnInfo(name = "update_time")
    var updateTime: Long = 0
) {
    fun fixDomain(sourceUrl: String): String {
        if (TextUtils.isEmpty(sourceUrl)) {
            return sourceUrl
        }

        var newUrl = sourceUrl
        try {
            val urlNew = URL(sourceUrl)
            if (TextUtils.isEmpty(domain)) {
                return sourceUrl
            }
            val oldHost: String = urlNew.host
            // Only the first occurrence is the host; a copy inside the path or query stays.
            val replacedUrl = sourceUrl.replaceFirst(oldHost, domain, false)
            // A rewrite that fails URLUtil's check is dropped, so newUrl keeps the original, just
            // as when parsing throws.
            if (URLUtil.isValidUrl(replacedUrl)) {
                newUrl = replacedUrl
            }
        } catch (e: MalformedURLException) {
        }
        return newUrl
    }
}
