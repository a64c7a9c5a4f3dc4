/*
 * Checks ScreenshotSaveTask both through the store_shots menu item and when started directly. The
 * saved JPEG must match the GL view's size and, within a small per-channel tolerance, the colors
 * the view draws at two sample points. A write into a directory that doesn't exist must finish
 * with an error and no URL. Native graphics mode gives real pixels for drawing and decoding.
 */
package app.main

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import rs.core.MpLogger
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenshotSaveTest {
    @After
    fun restore() {
        MpLogger.rd = false
    }

    /**
     * JPEG compression shifts colors slightly, so red, green and blue may each differ by up to 7.
     */
    private fun assertColor(expected: Int, bitmap: Bitmap, x: Int, y: Int) {
        val pixel = bitmap.getPixel(x, y)
        val channels = listOf(Color::red, Color::green, Color::blue)
        channels.forEach { assertTrue(Math.abs(it(pixel) - it(expected)) < 8) }
    }

    @Test
    fun storeShotWritesTheWindowPictureToTheCache() {
        val app = AppStart()
        // rd is on before the item is tapped and is switched off again in restore.
        MpLogger.rd = true
        app.tapItem("store_shots")
        val file = File(app.activity.externalCacheDir, "store_shot.jpg")
        // The file appears later, so the test idles until it exists.
        app.idleUntil { file.exists() }
        val bytes = file.readBytes()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val view = app.fragment.win.screen.glView
        assertEquals(view.width, bitmap.width)
        assertEquals(view.height, bitmap.height)
        // The sky and the ground at the right edge, above and below the horizon, as the window draws them.
        val live = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(live))
        // Samples at 97% of the width and at a quarter and 66% of the height; a 1000 x 800 view
        // gives (970, 200) and (970, 528).
        assertColor(live.getPixel(bitmap.width * 97 / 100, bitmap.height / 4), bitmap, bitmap.width * 97 / 100, bitmap.height / 4)
        assertColor(live.getPixel(bitmap.width * 97 / 100, bitmap.height * 66 / 100), bitmap, bitmap.width * 97 / 100, bitmap.height * 66 / 100)
    }

    @Test
    fun aFailedWriteEndsTheTaskWithAnErrorAndNoUrl() {
        val app = AppStart()
        // No directory named missing exists under the cache, so the write fails.
        val task = ScreenshotSaveTask(app.fragment.win, File(app.activity.cacheDir, "missing/shot.jpg").path, 1, null)
        // A URL is asked for, yet after the failure it must stay null while the error is set.
        task.setUrlNeeded(true)
        task.start()
        app.idleUntil { task.isFinished }
        assertNotNull(task.error)
        assertNull(task.url)
    }
}
