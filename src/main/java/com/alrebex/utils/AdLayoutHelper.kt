package com.alrebex.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.alrebex.cache.database.entity.OfferVideo
import com.alrebex.cache.database.entity.Setting

object AdLayoutHelper {

    // ===========================================================================
    // Template ID groups
    // ===========================================================================

    /**
     * End card ids that require portrait orientation.
     */
    private val endCardPortraitIds: List<Int> by lazy {
        listOf(101, 102, 103, 104, 105, 109, 110)
    }

    /**
     * End card ids that require landscape orientation.
     */
    private val endCardLandscapeIds: List<Int> by lazy {
        listOf(106, 107, 108)
    }

    /**
     * Special template that belongs to the portrait group.
     */
    private val portraitSpecialIds: List<Int> by lazy {
        listOf(10011)
    }

    /**
     * Special template that belongs to the landscape group.
     */
    private val landscapeSpecialIds: List<Int> by lazy {
        listOf(10012)
    }

    /**
     * Odd-numbered templates, part of the portrait group.
     */
    private val oddIds: List<Int> by lazy {
        listOf(10001, 10003, 10005, 10007, 10009)
    }

    /**
     * Even-numbered templates, part of the landscape group.
     */
    private val evenIds: List<Int> by lazy {
        listOf(10002, 10004, 10006, 10008, 10010)
    }

    /**
     * Portrait templates: portraitSpecialIds + oddIds.
     */
    private val portraitIds: List<Int> by lazy {
        // Yields 10011 followed by 10001, 10003, 10005, 10007, 10009.
        portraitSpecialIds + oddIds
    }

    /**
     * Landscape templates: landscapeSpecialIds + evenIds.
     */
    private val landscapeIds: List<Int> by lazy {
        // Yields 10012 followed by 10002, 10004, 10006, 10008, 10010.
        landscapeSpecialIds + evenIds
    }

    /**
     * Templates that are always accepted.
     */
    private val unrestrictedIds: List<Int> by lazy {
        listOf(10001, 10002)
    }

    /**
     * Templates that are accepted when no image is given.
     */
    private val emptyImageIds: List<Int> by lazy {
        listOf(0, 10007, 10008, 10009, 10010)
    }

    /**
     * Templates that are rejected unless accepted by [allowsWithoutImage].
     */
    private val restrictedIds: List<Int> by lazy {
        listOf(10005, 10006, 10009, 10010)
    }

    // ===========================================================================
    // Shared Helpers
    // ===========================================================================

    /**
     * Makes the given view visible.
     *
     * @param view      The view to be revealed.
     */
    private fun makeVisible(view: View) {
        view.visibility = View.VISIBLE
    }

    // ===========================================================================
    // Banner
    // ===========================================================================

    /**
     * Checks if the given templateId is allowed to be rendered.
     *
     * (unrestricted || (emptyImage&&image.isNullOrEmpty()) || !restricted)
     *
     * unrestricted layouts: Always allowed.
     * emptyImage layouts: Allowed if image is absent (null or empty).
     * Other layouts: Allowed if templateId is not in the restricted list.
     */
    fun isAllowed(templateId: Int, image: String?): Boolean {
        // A template accepted here wins over restrictedIds, so 10009 and 10010 pass with no image
        // and fail with one, while 10005 and 10006 always fail.
        if (allowsWithoutImage(templateId, image)) return true
        // Ids in no list are accepted, so unknown templates are allowed by default.
        if (templateId in restrictedIds) return false
        return true
    }

    /**
     * Returns true for 10001 and 10002 whatever the image, and for 0, 10007 to 10010 only when
     * image is null or empty.
     */
    fun allowsWithoutImage(templateId: Int, image: String?): Boolean {
        if (templateId in unrestrictedIds) return true
        if (templateId in emptyImageIds && image.isNullOrEmpty()) return true
        return false
    }

    /**
     * Locks the orientation of the activity based on the templateId.
     * Returns true if the orientation had to be changed.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun lockOrientationById(activity: Activity, templateId: Int): Boolean {
        val orientation = activity.resources.configuration.orientation
        // Ids in neither group leave the orientation as it is and return false.
        when {
            templateId in portraitIds -> {
                // A request is made only when the current orientation differs, so the return value
                // tells the caller a configuration change is coming.
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    return true
                }
            }

            templateId in landscapeIds -> {
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    return true
                }
            }
        }
        return false
    }

    // ===========================================================================
    // End Card
    // ===========================================================================

    /**
     * Locks the orientation of the given Activity based on the offer's endCardId.
     * Returns true if the orientation had to be changed.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun lockOrientationForOffer(activity: Activity, offer: OfferVideo): Boolean {
        val orientation = activity.resources.configuration.orientation
        val endCardId = offer.endCardId
        when {
            // An endCardId outside both lists leaves the orientation unchanged and returns false.
            endCardId in endCardPortraitIds -> {
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    return true
                }
            }

            endCardId in endCardLandscapeIds -> {
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    return true
                }
            }
        }
        return false
    }

    /**
     * Applies the close-button layout constraints and visibility delay.
     *
     * @param view    The close-button view to configure.
     * @param setting The Setting record retrieved from the database.
     */
    fun applyCloseButtonLayout(
        view: View,
        setting: Setting,
    ) {
        try {
            // Hidden first so the button stays invisible until the delay expires; on an unknown
            // position or a failed cast it remains hidden.
            view.visibility = View.GONE
            // Throws if the view's parent is not a ConstraintLayout; the catch below then leaves
            // the view gone.
            val layoutParam = view.layoutParams as ConstraintLayout.LayoutParams
            when (setting.closeButtonPos) {
                1 -> {
                    // Existing constraints are not cleared, so the new pair is added to whatever
                    // the layout already set.
                    layoutParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParam.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                }

                2 -> {
                    layoutParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParam.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }

                3 -> {
                    layoutParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParam.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }

                4 -> {
                    layoutParam.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }

                else -> return
            }
            // The delay setting is in seconds; a value of 3 shows the button after 3000 ms.
            view.postDelayed(
                { makeVisible(view) },
                setting.closeButtonDelayTime * 1000L
            )
        } catch (_: Exception) {
        }
    }

}
