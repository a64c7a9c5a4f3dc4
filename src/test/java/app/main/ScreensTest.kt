/*
 * Helpers take their objects from AppStart: answer completes a screen started for a result, search
 * and reportDialog find fragments by id or tag, and countLocationChanges counts onChange events of
 * the window's location. Tests cover location search with its permission, properties and voice
 * paths, settings actions, weather settings, the landscape card, weather reports and the radar
 * screen. Many checks also confirm that the landscape render loop is stopped while a screen or
 * panel is open and runs again afterwards.
 */
package app.main

import android.app.Activity
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.speech.RecognizerIntent
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import radar.RadarFragment
import report.ReportWeatherDialog
import rsandroid.LocationPermissions
import rsandroid.RsAndroidUtil
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.host.ui.options.SettingsActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager as YoLocationManager
import yo.lib.mp.model.options.UserWeatherOptions
import yo.location.ui.mp.properties.LocationPropertiesActivity
import yo.location.ui.mp.search.LocationSearchFragment
import yo.radar.RadarActivity
import yo.ui.settings.WeatherSettingsActivity
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

/**
 * The screens MainFragment opens: each is reached from the app's start, its result is delivered as
 * the system does (pause, result, resume), and what MainFragment does next is checked.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private lateinit var app: AppStart
    private val controller get() = app.controller
    private val activity get() = app.activity
    private val fragment get() = app.fragment
    /**
     * Used to confirm that an open screen or panel has paused the landscape and that closing it
     * resumed rendering.
     */
    private val isLandscapeRunning get() = fragment.win.renderer.renderLoop.isRunning

    /**
     * Returns the intent of the screen opened last, after the screen has answered [resultCode].
     */
    private fun answer(resultCode: Int, data: Intent? = null, beforeResume: () -> Unit = {}): Intent {
        // Consumes the next intent started for a result; a screen opened over the landscape must
        // already have stopped it.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertFalse(isLandscapeRunning)
        // The activity is stopped, saves its state and restarts before the result arrives, so the
        // fragment must take results after its state was saved.
        controller.pause().stop().saveInstanceState(Bundle()).restart()
        shadowOf(activity).receiveResult(intent, resultCode, data)
        // Runs after the result but before resume, where anything the fragment defers to resume
        // hasn't happened yet.
        beforeResume()
        controller.resume()
        idle()
        return intent
    }

    private fun search() =
        fragment.childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?

    private fun tapInSearch(label: String) {
        // Fails when the search panel is closed, since checkNotNull throws on a null panel.
        checkNotNull(search()).requireView().find<Button> { it.text == label }.performClick()
        idle()
    }

    private fun reportDialog() = activity.supportFragmentManager.findFragmentByTag("send_weather_dialog") as DialogFragment?

    private fun countLocationChanges(): () -> Int {
        var count = 0
        // The returned closure reads the count when called, so it includes every change after the
        // listener was added.
        fragment.win.model.location.onChange.add { count++ }
        return { count }
    }

    @Test
    fun locationSearchSelectsTheChosenLocationAndBackClosesIt() {
        app = AppStart()
        app.tapItem("location_search")
        val panel = checkNotNull(search())
        assertTrue(panel.isVisible)
        assertFalse(isLandscapeRunning)
        val info = panel.viewModel.results.first()
        // Another id is selected before the click, so the checks below show that the click chose
        // the result and not a leftover selection.
        YoModel.locationManager.select("elsewhere")
        panel.requireView().find<ListView>().performItemClick(null, 0, 0)
        idle()
        // Choosing a result closes the panel, sets both the window's location and the current
        // location to its id and resumes rendering.
        assertNull(search())
        assertEquals(info.id, fragment.win.model.location.id)
        assertEquals(info.id, fragment.requireCurrentLocation().id)
        assertTrue(isLandscapeRunning)

        app.tapItem("location_search")
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        idle()
        assertNull(search())
        assertTrue(isLandscapeRunning && !activity.isFinishing)
    }

    @Test
    fun searchRequestsPermissionsAndOpensItsScreens() {
        app = AppStart()
        app.tapItem("location_search")
        tapInSearch("My location")
        val request = checkNotNull(shadowOf(activity).lastRequestedPermission)
        // The system's permission prompt is taken off the queue so later checks see only the
        // screens the fragment opens.
        shadowOf(activity).nextStartedActivityForResult // the system's prompt
        // Both permissions are denied (-1 is PERMISSION_DENIED), which shows the denied toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { -1 })
        idle()
        assertEquals("Location permission denied", ShadowToast.getTextOfLatestToast())

        // Granted, but the device knows no position: the location settings open (request 20).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*LocationPermissions.getPermissions())
        tapInSearch("My location")
        assertEquals(RsAndroidUtil.createLocationSettingsIntent(activity).action, answer(Activity.RESULT_CANCELED).action)

        val changes = countLocationChanges()
        val panel = checkNotNull(search())
        // A long click on the first row opens LocationPropertiesActivity; renaming to Cabin and
        // saving gives exactly one location change and relabels that row.
        panel.requireView().find<ListView>().getChildAt(0).performLongClick()
        val info = panel.viewModel.results.first()
        val name = info.name
        app.answerIn<LocationPropertiesActivity> {
            it.window.decorView.find<EditText>().setText("Cabin")
            it.tap("Save")
        }
        assertEquals(1, changes())
        assertEquals("Cabin", panel.requireView().find<ListView>().adapter.getItem(0))
        // Puts back the name that the rename changed on the result's info.
        info.name = name

        tapInSearch("Voice search")
        // The first spoken result fills the search field.
        val spoken = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Paris"))
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, answer(Activity.RESULT_OK, spoken).action)
        assertEquals("Paris", panel.requireView().find<EditText>().text.toString())

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        idle()
        assertTrue(isLandscapeRunning)
    }

    @Test
    fun settingsActionRunsAfterPostResume() {
        app = AppStart()
        app.tapItem("settings")
        // The first lambda runs before resume, where the report dialog must still be absent; the
        // action only opens it after resume.
        app.answerIn<SettingsActivity>({ assertNull(reportDialog()) }) { it.tap("Report weather") }
        assertNotNull(reportDialog())
        assertTrue(isLandscapeRunning)
    }

    @Test
    fun eachSettingsActionOpensItsScreen() {
        app = AppStart()
        // Each entry maps to the component class or action of what it starts; Ad consent and Debug
        // start nothing.
        val opened = mapOf(
            "Wallpaper" to WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
            "Update" to Intent.ACTION_VIEW, "Rate" to Intent.ACTION_VIEW, "Ad consent" to null, "Debug" to null
        )
        for ((entry, target) in opened) {
            app.tapItem("settings")
            // Started activities are cleared before resume, so peek sees only what the settings
            // entry started.
            app.answerIn<SettingsActivity>({ shadowOf(activity).clearNextStartedActivities() }) { it.tap(entry) }
            val next = shadowOf(activity).peekNextStartedActivity()
            assertEquals(entry, target, next?.component?.className ?: next?.action)
        }
        // Debug, the last entry, leaves a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun weatherSettingsReloadLocationsAndResultOneOpensTheReport() {
        app = AppStart()
        val changes = countLocationChanges()
        app.tapItem("weather")
        // Home location in either weather settings screen reloads the location, counted as one
        // change each.
        app.answerIn<WeatherSettingsActivity> { it.tap("Home location") }
        assertEquals(1, changes())
        fragment.openCurrentWeatherSettings()
        app.answerIn<CurrentWeatherSettingsActivity> { it.tap("Home location") }
        assertEquals(2, changes())
        fragment.openCurrentWeatherSettings()
        // Closing CurrentWeatherSettingsActivity without a choice changes nothing and opens no
        // report.
        app.answerIn<CurrentWeatherSettingsActivity> { }
        assertEquals(2, changes())
        assertNull(reportDialog())
        app.tapItem("weather")
        // Report weather from WeatherSettingsActivity opens the report dialog, and the landscape
        // runs again.
        app.answerIn<WeatherSettingsActivity> { it.tap("Report weather") }
        assertNotNull(reportDialog())
        assertTrue(isLandscapeRunning)
    }

    @Test
    fun hostLaunchOpensTheCardOfTheCurrentLandscape() {
        app = AppStart()
        // Launching through the window's host with code 28 starts the landscape card for a result.
        checkNotNull(fragment.win.fragmentHost).launchIntent(28)
        val card = shadowOf(activity).nextStartedActivityForResult
        // The card built from that intent shows the current landscape, village, in its text.
        val screen = Robolectric.buildActivity(LandscapeCardActivity::class.java, card.intent).setup().get()
        assertEquals("Landscape\nvillage", screen.window.decorView.find<TextView>().text)
    }

    @Test
    fun sentReportShowsThanksOnTheStageAndOpensOnce() {
        app = AppStart()
        // reportCount starts at 0 so the single sent report can be counted.
        UserWeatherOptions.reportCount = 0L
        app.tapItem("report_weather")
        // Opening the dialog again while it shows must not add a second one.
        fragment.openReportWeatherDialog()
        idle()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is ReportWeatherDialog })
        (checkNotNull(reportDialog()).dialog as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        assertNull(reportDialog())
        assertEquals("Thank you!", fragment.win.screen.stage.messageText)
        assertEquals(1L, UserWeatherOptions.reportCount)
    }

    @Test
    fun radarOpensAtTheGeoLocationOrTheCurrentOne() {
        app = AppStart()
        // With no geo location, radar opens at the current location's latitude.
        val current = fragment.requireCurrentLocation().earthPosition
        app.tapItem("radar")
        val intent = answer(Activity.RESULT_CANCELED)
        assertEquals(RadarActivity::class.java.name, intent.component?.className)
        assertEquals(current.latitude, intent.getDoubleExtra(RadarFragment.ARG_LATITUDE, 0.0), 0.0)

        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(*LocationPermissions.getPermissions())
        // Granted permissions and a passive last-known fix at 48.85, 2.35 let My location select
        // the geo location, which radar then opens at.
        val position = Location(LocationManager.PASSIVE_PROVIDER).apply { latitude = 48.85; longitude = 2.35 }
        shadowOf(application.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, position)
        app.tapItem("location_search")
        tapInSearch("My location")
        app.tapItem("radar")
        val geo = answer(Activity.RESULT_CANCELED)
        // Home is selected again; the checks below read only the intent already captured.
        YoModel.locationManager.select(YoLocationManager.HOME_ID)
        assertEquals(48.85, geo.getDoubleExtra(RadarFragment.ARG_LATITUDE, 0.0), 0.0)
        assertEquals(2.35, geo.getDoubleExtra(RadarFragment.ARG_LONGITUDE, 0.0), 0.0)
        assertEquals(YoLocationManager.GEO_ID, geo.getStringExtra(RadarFragment.ARG_LOCATION_ID))
        val radar = Robolectric.buildActivity(RadarActivity::class.java, geo).setup().get()
        // RadarActivity passes its intent extras on unchanged as the arguments of its only
        // fragment.
        assertEquals(geo.extras.toString(), radar.supportFragmentManager.fragments.single().requireArguments().toString())
    }
}
