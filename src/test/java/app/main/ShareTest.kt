/*
 * Drives the main fragment's share flow and inspects what reaches Android. The menu or share()
 * opens a chooser dialog with two or three rows, and a choice starts a task whose result is a
 * started activity, usually a chooser wrapping an ACTION_SEND intent. The tests read that intent's
 * subject, text and stream URI, and decode the JPEG from the external cache to check its size.
 * Other cases cover a second request while one is running, cancelling progress, a missing
 * FileProvider that ends in a toast, and a local picture landscape that adds a third row.
 */
package app.main

import android.content.ComponentName
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import rs.core.MpLogger
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
    private fun items() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() }

    private fun choose(index: Int) = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)

    /**
     * Peeks first so the idle loop leaves the started activity in place, then takes it once the
     * share task has started one.
     */
    private fun AppStart.sent(): Intent {
        val shadow = shadowOf(activity)
        idleUntil { shadow.peekNextStartedActivity() != null }
        return shadow.nextStartedActivity
    }

    @Test
    fun menuShareSendsSquareScreenshotForecastAndLink() {
        val app = AppStart()
        app.tapItem("share")
        assertEquals(listOf("Square", "Screenshot"), items())
        choose(0)
        // Row 0 is Square; the chooser carries the real send intent in EXTRA_INTENT.
        val chooser = app.sent()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = checkNotNull(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        val info = app.fragment.win.model.location.info
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(": " + info.name))
        val text = checkNotNull(send.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(text.startsWith(info.formatTitle() + "\n"))
        assertTrue(text, Regex(" https://links\\.example/\\w{4}$").containsMatchIn(text))
        @Suppress("DEPRECATION")
        val stream = checkNotNull(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("yo.app.fileprovider", stream.authority)
        // The last segment of the stream URI names the file in the activity's external cache
        // directory.
        val bytes = File(app.activity.externalCacheDir, checkNotNull(stream.lastPathSegment)).readBytes()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(app.fragment.win.screen.glView.width, bitmap.width)
        // The image is square: its width equals the GL view's width, and its height equals its
        // width.
        assertEquals(bitmap.width, bitmap.height)
    }

    @Test
    fun secondShareIsSkippedAndCancelStopsTheTask() {
        val app = AppStart()
        app.fragment.share()
        // Row 1 is Screenshot; the dialog shown next is the progress dialog.
        choose(1)
        val progress = ShadowAlertDialog.getLatestAlertDialog()
        app.fragment.share()
        // A second share() while the first is running opens no new dialog and logs that it was
        // skipped.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(MpLogger.recentLines().last().contains("Share requested while sharing, skipped"))
        // Cancelling progress must stop the task: a second of idling starts no activity, and a
        // later share() shows a new dialog, so the busy state was cleared.
        progress.cancel()
        idle(1000)
        assertNull(shadowOf(app.activity).nextStartedActivity)
        app.fragment.share()
        assertNotSame(progress, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun fileProviderFailureGivesErrorToast() {
        val app = AppStart()
        // With the FileProvider unregistered, getting the file URI fails, and the share path
        // reports this with a toast and a log line and starts no activity.
        shadowOf(app.activity.packageManager).removeProvider(ComponentName(app.activity, FileProvider::class.java))
        app.fragment.share()
        choose(1)
        app.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertTrue(MpLogger.recentLines().any { it.contains("Unable to share screenshot: file=" + app.activity.externalCacheDir) })
        assertNull(shadowOf(app.activity).nextStartedActivity)
    }

    @Test
    fun localPictureSharesItsFileAndTheStoreLink() {
        val app = AppStart()
        val file = File(app.activity.filesDir, "photo.yla").apply { writeText("x") }
        val id = Uri.fromFile(file).toString()
        // Registers a picture landscape whose id is a file URI and makes it current for the
        // location, so the share dialog offers a third row.
        LandscapeInfoCollection.put(LandscapeInfo(id, LandscapeManifest(LandscapeManifest.PICTURE, "Photo")))
        val location = app.fragment.win.model.location.info
        location.landscapeId = id
        app.fragment.win.selectLandscape(id, "test")
        try {
            app.fragment.share()
            assertEquals(3, items().size)
            // Row 2 sends the picture file itself as a plain ACTION_SEND, not wrapped in a
            // chooser, using the URI the FileProvider gives for the file.
            choose(2)
            val sent = app.sent()
            assertEquals(Intent.ACTION_SEND, sent.action)
            @Suppress("DEPRECATION")
            assertEquals(FileProvider.getUriForFile(app.activity, "yo.app.fileprovider", file), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

            app.fragment.share()
            // For a local landscape, the screenshot text ends with the download link instead of a
            // short link.
            choose(1)
            @Suppress("DEPRECATION")
            val send = checkNotNull(app.sent().getParcelableExtra<Intent>(Intent.EXTRA_INTENT))
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(" https://links.example/download"))
        } finally {
            // The landscape id lives on shared location info, so it is cleared even when an
            // assertion fails.
            location.landscapeId = null
        }
    }
}
