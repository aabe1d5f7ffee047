package com.alrebex.ow.widget.refresh

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alrebex.open.R

/**
 * The header above PullRefreshLayout's content. Its layout has a fixed height, which the layout
 * measures unconstrained and compares with the pull distance.
 */
class RefreshHeaderView(context: Context) : FrameLayout(context) {

    /**
     * The states run from pulling, to pulled past the header height, to refreshing.
     */
    enum class RefreshStatus { PULL_DOWN_REFRESH, RELEASE_REFRESH, REFRESHING }

    private val statusText: TextView
    private val loadingImage: ImageView

    /**
     * PullRefreshLayout sets this on every move, so only a change updates the text and spinner.
     */
    var refreshStatus = RefreshStatus.PULL_DOWN_REFRESH
        set(value) {
            if (field == value) return
            field = value
            updateView()
        }

    /**
     * updateView is not run here. Until the status first changes, the text and image are whatever
     * the layout itself has.
     */
    init {
        View.inflate(context, R.layout.roulax_layout_refresh_header, this)
        statusText = findViewById(R.id.roulax_refresh_header_text)
        loadingImage = findViewById(R.id.roulax_refresh_header_img)
    }

    private fun updateView() {
        statusText.setText(
            when (refreshStatus) {
                RefreshStatus.PULL_DOWN_REFRESH -> R.string.roulax_refresh_pull_down
                RefreshStatus.RELEASE_REFRESH -> R.string.roulax_refresh_release
                RefreshStatus.REFRESHING -> R.string.roulax_refresh_refreshing
            }
        )
        loadingImage.spin(refreshStatus == RefreshStatus.REFRESHING)
    }
}

/**
 * Starts the loading rotation on this image, or stops it.
 */
internal fun ImageView.spin(on: Boolean) {
    if (on) {
        // A fresh animation is loaded on each start. The linear interpolator keeps the rotation
        // speed steady with no easing at the ends.
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.roulax_wall_loading_temp1).also {
            it.interpolator = LinearInterpolator()
        })
    } else {
        // Stops the rotation and leaves the image at rest.
        clearAnimation()
    }
}
