/*
 * Checks how the back key unwinds the main screen. The first test stacks four layers in the
 * fragment's child manager and expects each back press to remove them in the listed order. A last
 * press then raises an Exit? dialog whose positive button finishes the activity. The second test,
 * on a landscape phone with a launch count of 5, expects back to finish the activity at once with
 * no dialog.
 */
package app.main

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ui.LandscapeEditFragment
import yo.app.R
import yo.core.options.LaunchStats
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class BackKeyTest {
    @Suppress("DEPRECATION")
    @Test
    fun backClosesTheTopLayerInTurnThenExitsThroughTheExitAd() {
        // Unpaid, so the exit ad applies.
        YoModel.billingModel.purchase = null
        // Started by the alarm intent, the activity shows over the lock screen; the first back
        // press below only clears that, leaving every layer open.
        val app = AppStart(Intent("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED"))
        val activity = app.activity
        val fragment = app.fragment
        val manager = fragment.childFragmentManager
        fragment.testController.toggle()
        manager.beginTransaction().add(R.id.landscape_edit_fragment, LandscapeEditFragment()).commit()
        fragment.openLocationSearch()
        fragment.win.openLandscapeOrganizer()
        idle(100)
        // Listed in the order back must close them: the test panel first, the landscape organizer
        // last.
        var layers = listOf(R.id.test_fragment_container, R.id.landscape_edit_fragment, R.id.location_search_fragment, R.id.landscape_organizer_container)
        layers.forEach { assertNotNull(manager.findFragmentById(it)) }

        activity.onBackPressed()
        assertFalse(activity.isShowingOnLockScreen())
        while (layers.isNotEmpty()) {
            layers.forEach { assertNotNull(manager.findFragmentById(it)) }
            activity.onBackPressed()
            idle(100)
            assertNull(manager.findFragmentById(layers[0]))
            layers = layers.drop(1)
        }

        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Exit?", shadowOf(dialog).message)
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        assertTrue(activity.isFinishing)
    }

    @Suppress("DEPRECATION")
    @Config(qualifiers = "land")
    @Test
    fun backExitsWithoutTheAdOnALandscapePhone() {
        LaunchStats.setLaunchCount(5L)
        val activity = AppStart().activity
        // Here no exit dialog is shown, so the first press finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
