/*
 * Requests a batch of offers for one ad unit and turns the JSON reply into sorted, filtered
 * DiscoveryItems, reporting through a success or an error callback. loadDiscoveryItems builds the
 * parameters and hands a DiscoveryResponseListener to HttpClient. The listener parses the reply
 * and stores the day end time and total play time in SessionManager along the way. It then sorts
 * the offers and passes them through runInterceptors before choosing a callback. submitItem works
 * apart from loading and saves one chosen item as an UnActionTask.
 */
package com.alrebex.ow.mvp.model.impl

import android.content.Context
import com.alrebex.http.HttpClient
import com.alrebex.ow.core.bean.UnActionTask
import com.alrebex.ow.core.cache.repository.UnActionTaskRepository
import com.alrebex.ow.core.manager.SessionManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.DiscoveryModel
import com.alrebex.ow.mvp.model.entity.DiscoveryItem
import com.alrebex.ow.mvp.model.impl.interceptor.discovery.FilterChain
import com.alrebex.ow.mvp.model.impl.interceptor.discovery.UninstalledPackageInterceptor
import com.alrebex.ow.mvp.model.impl.interceptor.discovery.UnusedAppFilterInterceptor
import com.alrebex.ow.mvp.model.impl.interceptor.discovery.UsageEventInterceptor
import com.alrebex.ow.tools.RequestParams
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import org.json.JSONObject

class DiscoveryModelImpl : DiscoveryModel {
    /**
     * These codes go in the first argument of the error callback. CODE_EMPTY means data or ad_info
     * is missing or empty, and CODE_NO_MATCH means no offer passed the interceptors.
     * CODE_REQUEST_FAILED covers network and code errors, a status other than 1, and any parsing
     * exception.
     */
    companion object {
        const val CODE_EMPTY = 30001
        const val CODE_NO_MATCH = 30002
        const val CODE_REQUEST_FAILED = 30003
    }

    /**
     * The listener keeps the model so it can call the private runInterceptors on the parsed list,
     * and it keeps the context to pass on to the interceptors.
     */
    private class DiscoveryResponseListener(
        private val error: (Int, List<DiscoveryItem>?) -> Unit,
        private val model: DiscoveryModelImpl,
        private val context: Context,
        private val success: (List<DiscoveryItem>, List<DiscoveryItem>) -> Unit
    ) : RCustomResponseListener<String>() {
        override fun onRequestSucceed(what: Int, response: Response<String>?) {
            response?.let {
                val json = it.get()
                val items = mutableListOf<DiscoveryItem>()
                try {
                    val jsonObject = JSONObject(json)
                    // A missing status reads as 2, so a reply without one counts as failed. Unlike
                    // a network failure, the error callback gets an empty list here, not null.
                    val status = jsonObject.optInt("status", 2)
                    if (status != 1) {
                        error(CODE_REQUEST_FAILED, items)
                        return
                    }
                    val data = jsonObject.optJSONObject("data")
                    if (data == null) {
                        error(CODE_EMPTY, items)
                        return
                    }
                    // These session values are written before ad_info is checked, so they are
                    // updated even when the result is CODE_EMPTY. An absent day_end_time reads as
                    // 0 and an absent total_play_time as 1.
                    SessionManager.countdown = data.optLong("day_end_time")
                    SessionManager.globalAvailableTime = data.optLong("total_play_time", 1L)
                    val ads = data.optJSONArray("ad_info")
                    if (ads == null || ads.length() <= 0) {
                        error(CODE_EMPTY, items)
                        return
                    }
                    // Offers are added in array order; the price sort below then reorders them.
                    for (i in 0 until ads.length()) {
                        val adInfo = ads.optJSONObject(i)
                        val item = DiscoveryItem()
                        item.updateFromJson(adInfo)
                        items.add(item)
                    }
                    // Highest price first
                    items.sortWith(Comparator { o1, o2 -> compareValues(o2.price, o1.price) })
                    // Interceptors get the list already sorted by price. When nothing passes,
                    // CODE_NO_MATCH carries the unfiltered list.
                    val filteredItems = model.runInterceptors(context, items)
                    if (filteredItems.size <= 0) {
                        error(CODE_NO_MATCH, items)
                        return
                    }
                    success(filteredItems, items)
                } catch (e: Exception) {
                    e.printStackTrace()
                    error(CODE_REQUEST_FAILED, items)
                }
            }
        }

        override fun onRequestFailed(what: Int, response: Response<String>?) {
            // Transport failures pass a null list, while parse paths pass a list that may be
            // empty.
            error(CODE_REQUEST_FAILED, null)
        }

        override fun onCodeError(what: Int, response: Response<String>?) {
            error(CODE_REQUEST_FAILED, null)
        }
    }

    override fun loadDiscoveryItems(
        context: Context,
        owConfig: OWConfig,
        userId: String,
        requestCount: Int,
        success: (List<DiscoveryItem>, List<DiscoveryItem>) -> Unit,
        error: (Int, List<DiscoveryItem>?) -> Unit
    ) {
        // unitIdValue must be set, because `!!` throws before any request is sent; submitItem
        // falls back to an empty string instead.
        val unitId = owConfig.unitIdValue!!
        val resid = owConfig.adTypeValue
        val requestParams = RequestParams.buildAdParams(unitId, userId, resid, requestCount)
        val listener = DiscoveryResponseListener(error, this, context, success)
        HttpClient.request("https://owsdk.offerwall.example/sdk/v3", requestParams, listener)
    }

    /**
     * The result is whatever the chain adds to filteredItems during proceed(). Only
     * UninstalledPackageInterceptor receives the sorted source list; the other two get only the
     * context.
     */
    private fun runInterceptors(context: Context, result: List<DiscoveryItem>): List<DiscoveryItem> {
        val filteredItems = mutableListOf<DiscoveryItem>()
        val filterChain = FilterChain(
            filteredItems,
            listOf(
                UninstalledPackageInterceptor(context, result),
                UnusedAppFilterInterceptor(context),
                UsageEventInterceptor(context)
            )
        )
        filterChain.proceed()
        return filteredItems
    }

    override fun submitItem(discoveryItem: DiscoveryItem, owConfig: OWConfig) {
        // The unit id is set after parsing, so any value parseFromDiscoveryItem assigned to unitId
        // is replaced by the config's.
        val task = UnActionTask().parseFromDiscoveryItem(discoveryItem)
        task.unitId = owConfig.unitIdValue ?: ""
        UnActionTaskRepository.saveUnActionTask(task)
    }
}
