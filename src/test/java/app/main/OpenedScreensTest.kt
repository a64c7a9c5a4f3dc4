/*
 * Drives the main screen from AppStart into screens and dialogs it opens, then checks what the
 * fragment does with their answers. Each test takes the started intent from the Robolectric shadow
 * activity, answers it with receiveResult and idles before checking the list, the stage, the
 * wizard panel or a dialog. The resolve helper registers a handler in another package so an action
 * has a target, which matters once checkActivities is on. Remote config keys set by the tests live
 * on the shared YoModel, so they are reset after each test.
 */
package app.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RatingBar
import host.YoHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import ui.LandscapeEditFragment
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.host.ui.alarm.AlarmListActivity
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OpenedScreensTest {
    private lateinit var app: AppStart
    private val activity get() = app.activity
    private val fragment get() = app.fragment

    /**
     * Makes the shadow package manager resolve the bare action to an activity in another package,
     * so code that looks up or starts that action finds a target.
     */
    private fun resolve(action: String) {
        val info = ResolveInfo()
        info.activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "other.app.Screen" }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(action), info)
    }

    /**
     * The non-null cast makes the test fail at once when no alert dialog has been shown yet.
     */
    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * Takes the next intent started for a result off the shadow's queue; checkNotNull fails when
     * nothing was started for a result.
     */
    private fun started() = checkNotNull(shadowOf(activity).nextStartedActivityForResult).intent

    /**
     * Delivers the result, then idles so the work the result queues runs before the checks.
     */
    private fun answer(request: Intent, code: Int, data: Intent?) {
        shadowOf(activity).receiveResult(request, code, data)
        idle()
    }

    /**
     * Opens the organizer through its menu item; the tests use child 0 of its root view as the
     * button bar and child 1 as the landscape list.
     */
    private fun organizerViews(): ViewGroup {
        app.tapItem("landscape")
        val organizer = fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)
        return (organizer as LandscapeOrganizerFragment).requireView() as ViewGroup
    }

    /**
     * Reads the photo URL the wizard panel was opened with; if no edit panel is shown, the cast
     * fails, so this also checks that the wizard opened.
     */
    private fun wizardPhoto(): String? {
        val panel = fragment.childFragmentManager.findFragmentById(R.id.landscape_edit_fragment) as LandscapeEditFragment
        return panel.requireArguments().getString(LandscapeEditFragment.ARG_PHOTO_URL)
    }

    @After
    fun clearRemoteValues() {
        // Setting each key back to null keeps flags from one test out of the next, since
        // YoModel.remoteConfig is shared by all tests in the process.
        listOf("five_star_trick", "five_star_trick_min_stars", "in_app_reviews", "play_in_app_reviews")
            .forEach { YoModel.remoteConfig.setValue(it, null) }
    }

    @Test
    fun alarmListOpensFromItsIntent() {
        // An alarm-view intent at start is passed on to AlarmListActivity with its data URI
        // unchanged.
        app = AppStart(Intent("com.trigg.alarmclock.ACTION_VIEW_ALARM", Uri.parse("alarm://7")))
        val fromIntent = checkNotNull(shadowOf(activity).nextStartedActivity)
        assertEquals(AlarmListActivity::class.java.name, fromIntent.component?.className)
        assertEquals("alarm://7", fromIntent.dataString)
    }

    @Test
    fun organizerEditorResultRefreshesItAndSelectsTheLandscape() {
        app = AppStart()
        val list = organizerViews().getChildAt(1) as ListView
        // The starting item count is the baseline that each added landscape raises by one.
        val count = list.adapter.count
        list.performItemClick(null, 0, 0)
        // Item 2 of the dialog opened by clicking list item 0 starts the editor for the current
        // landscape, village.
        shadowOf(latestDialog()).clickOnItem(2)
        val edit = started()
        assertEquals("village", edit.dataString)
        // Registering photo1 before answering lets the refresh that follows the result find it as
        // one more list entry.
        LandscapeInfoCollection.put(LandscapeInfo("photo1", LandscapeManifest(LandscapeManifest.PICTURE, null)))
        // The result names photo1 and sets param_landscape_updated, which must reload the list and
        // put that landscape on the stage.
        answer(edit, Activity.RESULT_OK, Intent().setData(Uri.parse("photo1")).putExtra("param_landscape_updated", true))
        assertEquals(count + 1, list.adapter.count)
        assertEquals("photo1", fragment.win.screen.stage.scene.landscape.landscapeId)

        list.performItemClick(null, 0, 0)
        // Item 0 of the same dialog opens the landscape card for a result with request code 28.
        shadowOf(latestDialog()).clickOnItem(0)
        val card = checkNotNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(LandscapeCardActivity::class.java.name, card.intent.component?.className)
        assertEquals(28, card.requestCode)
        list.performItemClick(null, 0, 0)
        // Item 1 opens a screen with EXTRA_SCREEN set to sky; its OK result carries no data, yet
        // the list still reloads, so photo2 brings the count to count + 2.
        shadowOf(latestDialog()).clickOnItem(1)
        val sky = started()
        assertEquals("sky", sky.getStringExtra("EXTRA_SCREEN"))
        LandscapeInfoCollection.put(LandscapeInfo("photo2", LandscapeManifest(LandscapeManifest.PICTURE, null)))
        answer(sky, Activity.RESULT_OK, null)
        assertEquals(count + 2, list.adapter.count)
    }

    @Test
    fun helpClosingBringsTheLandscapeBack() {
        app = AppStart()
        app.tapItem("help")
        val loop = fragment.win.renderer.renderLoop
        // The help dialog stops the render loop while it shows; dismissing it starts the loop
        // again once queued work has run.
        assertFalse(loop.isRunning)
        latestDialog().dismiss()
        idle()
        assertTrue(loop.isRunning)
    }

    @Test
    fun cameraAndPickedPhotosStartTheWizard() {
        app = AppStart()
        // A handler for image capture is registered so the camera button's intent has a target.
        resolve(MediaStore.ACTION_IMAGE_CAPTURE)
        val bar = organizerViews().getChildAt(0) as ViewGroup
        bar.getChildAt(0).performClick()
        val camera = started()
        val output = checkNotNull(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        // One byte is written to the EXTRA_OUTPUT URI the camera was given, so the photo exists
        // when the OK result, which carries no data, arrives.
        checkNotNull(activity.contentResolver.openOutputStream(output)).use { it.write(1) }
        answer(camera, Activity.RESULT_OK, null)
        // The wizard gets the same output URI the camera intent carried.
        assertEquals(output.toString(), wizardPhoto())

        bar.getChildAt(1).performClick()
        val pick = started()
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The picked file needs to exist with content for the wizard to open on it.
        val photo = File(activity.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1)) }
        answer(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(Uri.fromFile(photo).toString(), wizardPhoto())
        bar.getChildAt(1).performClick()
        // A picked URI whose file doesn't exist gives the landscape load error dialog instead of
        // the wizard.
        answer(started(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(activity.cacheDir, "gone.jpg"))))
        assertEquals("Landscape load error", shadowOf(latestDialog()).title)
    }

    @Test
    fun unreadablePhotoFileAsksForStorageFirst() {
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "shared.jpg")
        app = AppStart(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg"))
        // The photo doesn't exist yet when the view intent arrives, so the activity asks for write
        // storage permission first.
        val request = checkNotNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf("android.permission.WRITE_EXTERNAL_STORAGE"), request.requestedPermissions.toList())
        photo.writeBytes(byteArrayOf(1))
        // The file is written before a grant (0 is PERMISSION_GRANTED) is delivered, and then the
        // wizard opens on the photo URI.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        idle()
        assertEquals(Uri.fromFile(photo).toString(), wizardPhoto())
    }

    @Test
    fun wallpaperChooserTriesEachIntentThenShowsTheErrorDialog() {
        app = AppStart()
        // With checkActivities on, starting an intent that nothing resolves throws, so with no
        // handler the wallpaper item ends on the error dialog titled ":(".
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        app.tapItem("wallpaper")
        assertEquals(":(", shadowOf(latestDialog()).title)
        // Once LIVE_WALLPAPER_CHOOSER resolves, it is the intent started.
        resolve("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER")
        app.tapItem("wallpaper")
        assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", started().action)
        // With CHANGE_LIVE_WALLPAPER also resolvable, that one is started instead, and its extras
        // name the yo.wallpaper.Wallpaper component.
        resolve("android.service.wallpaper.CHANGE_LIVE_WALLPAPER")
        app.tapItem("wallpaper")
        val change = started()
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", change.action)
        assertTrue(change.extras.toString().contains("yo.wallpaper.Wallpaper"))
    }

    @Test
    fun fiveStarRatingGoesThroughInAppReviewToTheStorePage() {
        // With the trick and both review flags on, a five-star rating goes through the in-app
        // review flow and ends on the store page of yo.app.free.
        listOf("five_star_trick", "in_app_reviews", "play_in_app_reviews").forEach { YoModel.remoteConfig.setValue(it, true) }
        app = AppStart()
        app.tapItem("rate")
        val dialog = latestDialog()
        ((shadowOf(dialog).view as FrameLayout).getChildAt(0) as RatingBar).rating = 5f
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=yo.app.free", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun ratingBelowTheMinimumStaysInTheApp() {
        YoModel.remoteConfig.setValue("five_star_trick", true)
        // With the minimum at 4 stars and the rating left at its default, OK only shows a thanks
        // toast and starts nothing.
        YoModel.remoteConfig.setValue("five_star_trick_min_stars", 4L)
        app = AppStart()
        app.tapItem("rate")
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun locationPermissionIntentsShowTheDialogThatAsksForBackgroundLocation() {
        // The wallpaper permission action shows a dialog that says the wallpaper can't show the
        // current location.
        app = AppStart(Intent("yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION"))
        val dialog = latestDialog()
        assertTrue(shadowOf(dialog).message.endsWith(" Wallpaper is not able to display your current location."))
        // Its positive button asks for permissions that include background location.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION"))
        // A later new intent for the ongoing notification sets the host flag and shows the same
        // kind of dialog, worded for the notification.
        app.controller.newIntent(Intent("yo.activity.ACTION_ONGOING_NOTIFICATION_LOCATION_PERMISSION"))
        idle()
        assertTrue(YoHost.isOngoingNotificationPermissionRequest)
        assertTrue(shadowOf(latestDialog()).message.endsWith(" Ongoing Notification is not able to display your current location."))
    }
}
