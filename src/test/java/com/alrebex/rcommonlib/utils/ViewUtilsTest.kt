/*
 * Checks isLargeEnoughOnScreen on views laid out at full screen height: one as wide as the screen
 * passes and one half as wide fails, on a screen the test first requires to be portrait.
 */
package com.alrebex.rcommonlib.utils

import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewUtilsTest {

    @Test
    fun aFullScreenViewOnAPortraitScreenIsLargeEnoughAndAHalfWideOneIsNot() {
        val context = RuntimeEnvironment.getApplication()
        val screen = context.resources.displayMetrics
        // layout sets the view's bounds directly, with no parent and no measure pass, so only the
        // width differs between the two views.
        fun view(width: Int) = View(context).apply { layout(0, 0, width, screen.heightPixels) }
        assertTrue(screen.heightPixels > screen.widthPixels)
        assertTrue(view(screen.widthPixels).isLargeEnoughOnScreen())
        assertFalse(view(screen.widthPixels / 2).isLargeEnoughOnScreen())
    }
}
