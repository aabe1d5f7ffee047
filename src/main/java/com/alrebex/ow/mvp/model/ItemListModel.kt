/*
 * Declares an item source that loads OnGoingBean items, reports success, failure or network-load
 * start to a callback, and returns items.
 */
package com.alrebex.ow.mvp.model

import com.alrebex.ow.mvp.model.entity.OnGoingBean

interface ItemListModel {
    interface LoadCallback {
        fun onLoadSuccess(resultList: List<OnGoingBean>)
        fun onLoadFail()
        fun onLoadFromNetworkStart()
    }

    fun loadItems(callback: LoadCallback)
    fun getItems(): List<OnGoingBean>
}
