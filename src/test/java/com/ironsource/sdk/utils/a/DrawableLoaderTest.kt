/*
 * Writes a 4 by 4 red PNG into a temporary folder and loads it through DefaultDrawableLoader,
 * expecting success and a positive intrinsic width. It then expects a failed Result for a path
 * where no file exists. The TemporaryFolder rule deletes the folder after the test.
 */
package com.ironsource.sdk.utils.a

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DrawableLoaderTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun loadsAnImageFileAndReportsAMissingOne() {
        val file = folder.newFile("icon.png")
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val loaded = DefaultDrawableLoader().load(file.path)
        assertTrue(loaded.isSuccess)
        assertTrue(loaded.getOrThrow().intrinsicWidth > 0)

        assertTrue(DefaultDrawableLoader().load(File(folder.root, "missing.png").path).isFailure)
    }
}
