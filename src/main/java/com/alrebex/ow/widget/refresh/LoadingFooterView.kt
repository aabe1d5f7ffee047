/*
 * Shows the load-more footer below the refresh list's content. setLoadStatus switches the inflated
 * status text and image together, between the pull-up prompt and the loading state.
 */
package com.alrebex.ow.widget.refresh

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alrebex.open.R

/**
 * The footer below PullRefreshLayout's content; like the header, its layout has a fixed height.
 */
class LoadingFooterView(context: Context) : FrameLayout(context) {

    enum class LoadStatus { PULL_UP_LOAD, LOADING }

    private val statusText: TextView
    private val loadingImage: ImageView

    init {
        View.inflate(context, R.layout.roulax_layout_refresh_footer, this)
        statusText = findViewById(R.id.roulax_refresh_footer_text)
        loadingImage = findViewById(R.id.roulax_refresh_footer_img)
    }

    /**
     * LOADING shows the loading text and starts the image spinning. PULL_UP_LOAD restores the
     * prompt and clears the animation.
     */
    fun setLoadStatus(status: LoadStatus) {
        statusText.setText(
            if (status == LoadStatus.LOADING) R.string.roulax_load_loading else R.string.roulax_load_pull_up
        )
        loadingImage.spin(status == LoadStatus.LOADING)
    }
}
