/*
 * Declares how discovery items are loaded for a country and mock id, with results or an error code
 * passed to callbacks, and how one item is submitted.
 */
package com.alrebex.ow.mvp.model

import android.content.Context
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.DiscoveryItem

interface DiscoveryModel {
    fun loadDiscoveryItems(
        context: Context,
        config: OWConfig,
        countryCode: String,
        mockId: Int,
        onSuccess: (List<DiscoveryItem>, List<DiscoveryItem>) -> Unit,
        onError: (Int, List<DiscoveryItem>?) -> Unit
    )

    fun submitItem(discoveryItem: DiscoveryItem, owConfig: OWConfig)
}
