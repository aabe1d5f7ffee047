/*
 * Fetches the ongoing task list for the current user and keeps the last successful result in
 * memory. loadItems first signals start and then requests an area-adjusted URL. It parses each
 * entry with OnGoingBean.PARSER and updates SessionManager's countdown and play time from the
 * first entry that is a JSON object. Finally it replaces the cached tasks and calls onLoadSuccess,
 * while every other path calls onLoadFail. getItems reads the cache, which keeps its old contents
 * until a load succeeds.
 */
package com.alrebex.ow.mvp.model.impl

import com.alrebex.http.HttpClient
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.manager.AreaDomainManager
import com.alrebex.ow.core.manager.SessionManager
import com.alrebex.ow.mvp.model.ItemListModel
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.tools.RequestParams
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import org.json.JSONObject

class TaskListModelImpl : ItemListModel {
    /**
     * getItems returns this same mutable list, so a later successful load changes the contents
     * that earlier callers hold.
     */
    private val tasks: MutableList<OnGoingBean> = mutableListOf()

    override fun loadItems(pCallback: ItemListModel.LoadCallback) {
        val items: MutableList<OnGoingBean> = mutableListOf()
        // This fires synchronously, before the request is queued.
        pCallback.onLoadFromNetworkStart()
        val apiUrl = AreaDomainManager.applyAreaDomain("https://owsdk.offerwall.example/v3/my_task_list")
        val requestParams = RequestParams.buildSessionParams(RXWallImpl.getInstance().getUserId())
        HttpClient.request(apiUrl, requestParams, object : RCustomResponseListener<String>() {
            override fun onRequestSucceed(what: Int, response: Response<String>?) {
                // A null response also ends in onLoadFail, through the elvis branch after this
                // block.
                response?.let {
                    val json = it.get()
                    try {
                        val jsonObj = JSONObject(json)
                        if (jsonObj.optInt("status", 2) == 1) {
                            val taskArr = jsonObj.optJSONArray("data")
                            // Session values come from the first entry that is a JSON object, even
                            // if PARSER returned null for it. If entry 0 is not an object,
                            // `continue` skips it and entry 1 is used.
                            var hasFirstItem = false
                            if (taskArr != null) {
                                val len = taskArr.length()
                                for (i in 0 until len) {
                                    val task = OnGoingBean.PARSER.parseFromJson(taskArr.optJSONObject(i))
                                    if (task != null) {
                                        items.add(task)
                                    }
                                    if (!hasFirstItem) {
                                        // `continue` only skips the session update. The task for
                                        // this index was already added above when it parsed.
                                        val data = taskArr.optJSONObject(i) ?: continue
                                        SessionManager.countdown = data.optLong("day_end_time")
                                        SessionManager.globalAvailableTime = data.optLong("total_play_time", 1L)
                                        hasFirstItem = true
                                    }
                                }
                            }
                            // A status of 1 with no data array still counts as success: the cache
                            // is cleared and an empty list is delivered.
                            tasks.clear()
                            tasks.addAll(items)
                            pCallback.onLoadSuccess(items)
                        } else {
                            pCallback.onLoadFail()
                        }
                    } catch (e: Exception) {
                        // When parsing throws, the cache is left as it was, because clearing
                        // happens only after the loop ends.
                        pCallback.onLoadFail()
                    }
                } ?: pCallback.onLoadFail()
            }

            override fun onRequestFailed(what: Int, response: Response<String>?) {
                pCallback.onLoadFail()
            }

            override fun onCodeError(what: Int, response: Response<String>?) {
                pCallback.onLoadFail()
            }
        })
    }

    override fun getItems(): List<OnGoingBean> {
        return tasks
    }
}
