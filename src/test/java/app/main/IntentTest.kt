/*
 * Sends MainActivity the intents it handles and checks where each lands: a landscape card URL,
 * viewed or shared images, an unusable document, an alarm over the lock screen, and launch extras
 * for place and time. Two tests check what stops an intent instead: a mandatory update set in
 * remote config, and another edition of the app installed. reset restores the remote config value
 * and the selected location after each test, as both live in the shared YoModel.
 */
package app.main

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.ViewGroup
import distribution.ServerHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rs.core.MpLogger
import time.TimeUtils
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager

@RunWith(RobolectricTestRunner::class)
class IntentTest {
    /**
     * Built on each read from ServerHost's current domain.
     */
    private val card get() = "http://landscape." + ServerHost.getDomain() + "/l/2470"

    @After
    fun reset() {
        YoModel.remoteConfig.setValue("mandatory_update", null)
        YoModel.locationManager.select(LocationManager.HOME_ID)
    }

    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    /**
     * True when any recent log line contains text; the image intents are checked this way because
     * their visible effect is only the logged wizard start.
     */
    private fun logged(text: String) = MpLogger.recentLines().any { text in it }

    /**
     * Each intent takes another branch of the fragment's intent handling.
     */
    @Test
    fun intentsReachTheirTargets() {
        val app = AppStart()
        val activity = shadowOf(app.activity)
        fun send(intent: Intent) {
            app.controller.newIntent(intent)
            idle(100)
        }
        send(view(card))
        val cardIntent = activity.nextStartedActivity
        assertEquals(LandscapeCardActivity::class.java.name, cardIntent.component?.className)
        // The card URL opens LandscapeCardActivity and is passed whole as its landscapeId extra.
        assertEquals(card, cardIntent.getStringExtra("landscapeId"))
        send(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/p1"), "image/jpeg"))
        assertTrue(logged("startWizard content://media/p1"))
        send(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/p2")))
        assertTrue(logged("startWizard content://media/p2"))
        send(view("content://docs/notes.txt"))
        // A text document is neither image nor landscape, so handling it ends in the load error
        // toast.
        assertEquals("Landscape load error", ShadowToast.getTextOfLatestToast())
        // No other edition is installed, so no conflict dialog stopped any of them.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun alarmShowsOverLockScreenAndWaitsForAppReady() {
        val intent = Intent("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED")
        // Built by hand with 0 ms of idle so the lock-screen check runs before the app is visible.
        val app = AppStart(Robolectric.buildActivity(MainActivity::class.java, intent).create().start().resume(), 0)
        assertTrue(app.activity.isShowingOnLockScreen())
        val main = app.fragment.requireView().findViewById<ViewGroup>(R.id.main)
        val layers = main.childCount
        app.controller.visible()
        idle(1000)
        // Becoming visible and idling 1 s must add exactly one child to the main layout.
        assertEquals(layers + 1, main.childCount)
    }

    @Test
    fun launchTimeAndPlaceApplyAtStartThenNewOnesOnResume() {
        val gmt = TimeUtils.makeGmt(2024, 3, 1)
        // The extras carry a location id and a GMT time formatted by TimeUtils; both must apply at
        // start.
        val app = AppStart(Intent().putExtra("locationId", "2988507").putExtra("gmt", TimeUtils.formatGmt(gmt)))
        val model = app.fragment.win.model
        assertEquals("2988507", model.location.id)
        assertEquals(gmt, model.momentModel.moment.time)

        // The new intent does not apply on arrival: the location changes only after pause and
        // resume, which also switch the moment to live.
        app.controller.newIntent(Intent().putExtra("locationId", "2643743").putExtra("live", true))
        idle(100)
        assertEquals("2988507", model.location.id)
        app.controller.pause().resume()
        idle(100)
        assertEquals("2643743", model.location.id)
        assertTrue(model.momentModel.moment.isLive())
    }

    @Test
    fun mandatoryUpdateBlocksTheIntentAndLeadsToTheStore() {
        YoModel.remoteConfig.setValue("mandatory_update", true)
        val app = AppStart(view(card))
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        // The stand-in store has no update, so the update path ends on the store page.
        assertEquals("market://details?id=yo.app.free", shadowOf(app.activity).nextStartedActivity.dataString)
        assertNull(shadowOf(app.activity).nextStartedActivity)
    }

    @Test
    fun otherEditionInstalledShowsTheConflictInsteadOfTheIntent() {
        val packageInfo = PackageInfo()
        packageInfo.packageName = "yo.app"
        // A package named yo.app installed beside this one makes the start show the conflict
        // dialog, and the card intent starts nothing.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(packageInfo)
        val app = AppStart(view(card))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(app.activity).nextStartedActivity)
    }
}
