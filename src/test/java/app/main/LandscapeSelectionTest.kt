/*
 * Opens landscape files through a content URL and checks what the main screen then shows, using
 * native graphics so the GL view can be drawn into a bitmap. open registers the bytes with the
 * content resolver, starts the app on a view intent and answers the folder picker it launches.
 * openLake builds a picture landscape as a zip. The tests check that the picture replaces the
 * village, that the organizer brings back the village with moving actors, and that a file that is
 * no landscape leaves the village in place.
 */
package app.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import yo.app.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LandscapeSelectionTest {
    private lateinit var app: AppStart
    /**
     * Read through app on each access, so it follows whatever landscape is loaded now.
     */
    private val landscape get() = app.fragment.win.screen.stage.scene.landscape

    /**
     * Opens [bytes] as a .yla file behind a content URL, granting the storage folder the app asks for.
     */
    private fun open(bytes: ByteArray) {
        val uri = Uri.parse("content://docs/lake.yla")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        app = AppStart(Intent(Intent.ACTION_VIEW, uri))
        // Opening the file first asks for a document tree; the test returns a storage tree URI as
        // an OK result and idles so the import can go on.
        val picker = shadowOf(app.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ALandscapes")
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree))
        idle()
    }

    private fun openLake() {
        val picture = ByteArrayOutputStream()
        // A 4×4 PNG filled with red, so any pixel of the shown picture, the center included, is
        // red.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, picture)
        val bytes = ByteArrayOutputStream()
        // The zip holds a manifest declaring a picture landscape named Lake, with its picture
        // beside it.
        ZipOutputStream(bytes).use {
            it.putNextEntry(ZipEntry("manifest.json"))
            it.write("""{"type":"picture","name":"Lake"}""".toByteArray())
            it.putNextEntry(ZipEntry("lake.png"))
            it.write(picture.toByteArray())
        }
        open(bytes.toByteArray())
    }

    private fun centerPixel(): Int {
        val view = app.fragment.win.screen.glView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Draws the whole GL view into a bitmap of the same size and returns the color at its
        // middle.
        return bitmap.getPixel(view.width / 2, view.height / 2)
    }

    @Test
    fun pictureLandscapeShowsItsPictureInPlaceOfTheVillage() {
        openLake()
        assertEquals("Lake", landscape.info()?.manifest?.name)
        assertEquals(Color.RED, centerPixel())
        // The picture landscape shows no village, so grandpa is off stage.
        assertFalse(app.arena.grandpa.isOnStage)
    }

    @Test
    fun organizerSelectingTheVillageBringsItBack() {
        openLake()
        app.tapItem("landscape")
        val organizer = checkNotNull(app.fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container))
        val list = (organizer.requireView() as ViewGroup).getChildAt(1) as ListView
        // Clicks the row whose item is village, then item 2 of the dialog it raises, which starts
        // an edit screen for a result.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == "village" }, 0)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(2)
        val edit = shadowOf(app.activity).nextStartedActivityForResult.intent
        // Answers the edit screen with OK, data village and the updated flag, after which the
        // village and its four actors are back on stage.
        shadowOf(app.activity).receiveResult(edit, Activity.RESULT_OK, Intent().setData(Uri.parse("village")).putExtra("param_landscape_updated", true))
        idle()
        val arena = app.arena
        val actors = listOf(arena.grandpa, arena.grandma, arena.cat, arena.dog)
        assertTrue(actors.all { it.isOnStage })
        val places = actors.map { it.x to it.y }
        idle(20000)
        // The lists differ when any one actor has moved in the 20 s of looper time.
        assertTrue(actors.map { it.x to it.y } != places)
    }

    @Test
    fun fileThatIsNoLandscapeShowsTheLoadErrorAndTheVillageStays() {
        // Bytes that are no zip make loading fail with an alert, and the village stays loaded.
        open("not a landscape".toByteArray())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals("village", landscape.landscapeId)
        assertTrue(app.arena.grandpa.isOnStage)
    }
}
