/*
 * Runs the app against the local weather server and checks where the selected location's weather
 * shows up. It covers the share text, updates from the menu and the refresh header, the village's
 * rain sound and kite wind, weather reports, and alert notifications. Each test sets the server's
 * answer for the home location, starts the app and waits until the location's alerts value is set,
 * which marks the first answer. reload then waits for that value to be replaced, so every step
 * after a change on the server sees the next answer. restoreServer reloads the server after each
 * test.
 */
package app.main

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import physics.PhysicsWorld
import time.TimeUtils
import units.Units
import weatherserver.WeatherServer
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.weather.ui.mp.WeatherAlertActivity
import yo.weather.ui.mp.WeatherAlertListActivity
import java.io.File
import java.util.TimeZone

/**
 * The weather of the selected location, from the local weather server that the start runs.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    /**
     * The home location of a new user.
     */
    private val home = "tz:" + TimeZone.getDefault().id

    /**
     * A fresh launch intent each time it is read, since tests add extras and categories to it.
     */
    private val intent get() = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)

    @After
    fun restoreServer() = WeatherServer.load()

    /**
     * Builds the JSON the server returns. Alerts expand to ids a1 to aN: 2 gives
     * [{"id":"a1"},{"id":"a2"}], and 0 gives an empty array because 1..0 is empty.
     */
    private fun weather(temperature: Int, condition: String, precipitation: String = "none", windSpeed: Int = 0, windDirection: Int = 0, alerts: Int = 0) =
        """{"temperature":$temperature,"condition":"$condition","precipitation":"$precipitation","cloudiness":"overcast","windSpeed":$windSpeed,
            "windDirection":$windDirection,"forecastDays":10,"alerts":[${(1..alerts).joinToString(",") { "{\"id\":\"a$it\"}" }}]}"""

    /**
     * Starts the app and waits for its first weather answer.
     */
    private fun start(intent: Intent? = null) = AppStart(intent).apply { idleUntil { fragment.win.model.location.alerts.value != null } }

    /**
     * Compares by identity, so a reload counts even when its alerts equal the old ones.
     */
    private fun AppStart.reload(action: () -> Unit) {
        val alerts = fragment.win.model.location.alerts
        val before = alerts.value
        action()
        idleUntil { alerts.value !== before }
    }

    /**
     * Share menu, row 1 (Screenshot), then the text of the chooser's inner intent split into
     * lines.
     */
    private fun AppStart.shareText(): List<String> {
        tapItem("share")
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        return shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
    }

    @Test
    fun launchLoadsTheWeatherThatEndsTheShareTextUnderTheForecastTitle() {
        WeatherServer.setWeather(home, weather(21, "clear"))
        // Three days ahead: 3 * 86400000 = 259200000 ms are added to now. Passed as EXTRA_GMT,
        // this makes the screen show a forecast moment.
        val inThreeDays = TimeUtils.formatGmt(System.currentTimeMillis() + 3 * 86400000L)
        val app = start(intent.putExtra(MainActivityInput.EXTRA_GMT, inThreeDays))
        val lines = app.shareText()
        val title = app.fragment.win.model.location.info.formatTitle()
        assertTrue(lines[0], lines[0].startsWith("Weather forecast for ") && lines[0].endsWith(" in $title"))
        assertEquals(Units.formatValue("temperature", 21f, true) + ", Clear", lines[1])
    }

    @Test
    fun withoutWeatherForTheLocationTheShareTextIsTheTitleAlone() {
        WeatherServer.setWeather(home, null)
        val app = start()
        assertFalse(app.fragment.win.model.momentModel.weather.isLoaded)
        val lines = app.shareText()
        assertEquals(app.fragment.win.model.location.info.formatTitle(), lines[0])
        assertTrue(lines[1].startsWith("Download "))
    }

    @Test
    fun updateWeatherFromTheMenuAndTheRefreshHeaderTakesTheServersNewData() {
        WeatherServer.setWeather(home, weather(10, "clear"))
        val app = start()
        val weather = app.fragment.win.model.momentModel.weather
        WeatherServer.setWeather(home, weather(14, "fog"))
        app.reload { app.tapItem("update_weather") }
        assertEquals(14f, weather.temperature.value)
        assertEquals("fog", weather.sky.description.condition)
        WeatherServer.setWeather(home, weather(16, "snow", "snow"))
        // The second path is the popup from the menu button, whose refresh view also reloads the
        // weather.
        app.reload { checkNotNull(app.tapMenuButton()).contentView.findViewById<View>(R.id.refresh).performClick() }
        assertEquals(16f, weather.temperature.value)
        // Here the condition is read from providerWeather.
        assertEquals("snow", weather.providerWeather?.sky?.description?.condition)
    }

    @Test
    fun villageRainsWithTheLocationsRainAndTheKiteFliesInItsWind() {
        WeatherServer.setWeather(home, weather(12, "rain", "rain", windSpeed = 4, windDirection = 100))
        val app = start()
        val arena = app.arena
        assertTrue(arena.getAmbientSounds().isPlaying("rain"))
        assertTrue(arena.hasItem("grandpa/kite"))
        // From the east, so to the left.
        val wind = PhysicsWorld.getPhysics().getWind()
        // Waits up to 60 simulated seconds for the wind force to settle near -200.
        for (second in 1..60) {
            if (kotlin.math.abs(wind.forceX + 200f) < 0.01f) break
            idle(1000)
        }
        assertEquals(-200f, wind.forceX, 0.01f)
        WeatherServer.setWeather(home, weather(12, "clear"))
        app.reload { app.tapItem("update_weather") }
        // A clear answer stops the rain sound.
        assertFalse(arena.getAmbientSounds().isPlaying("rain"))
    }

    @Test
    fun reportMatchingTheProvidersWeatherIsConfirmedAnotherFixed() {
        WeatherServer.setWeather(home, weather(12, "rain", "rain"))
        val app = start()
        // The stage thanks first and half the time later; the rest tells the condition.
        fun report(index: Int): String {
            repeat(100) {
                app.tapItem("report_weather")
                val dialog = app.activity.supportFragmentManager.findFragmentByTag("send_weather_dialog") as DialogFragment
                (dialog.dialog as AlertDialog).listView.performItemClick(null, index, index.toLong())
                idle()
                val text = app.fragment.win.screen.stage.messageText
                if (". " in text) return text
            }
            throw AssertionError("no condition told")
        }
        // Row 3 matches the provider's rain and is confirmed; row 0 differs and is fixed as Clear.
        assertEquals("Rain. Confirmed!", report(3))
        assertEquals("Clear. Fixed!", report(0))
    }

    @Test
    fun alertIntentOpensTheLocationsOneAlertOrTheListOfTwo() {
        WeatherServer.setWeather(home, weather(12, "rain", alerts = 1))
        val app = start()
        val location = app.fragment.win.model.location
        fun open(locationId: String? = location.id): Intent {
            // Delivers a new intent in the alert_notification category; one alert for the given
            // location opens WeatherAlertActivity with the location id and alert a1.
            app.controller.newIntent(intent.addCategory("alert_notification").putExtra("alertLocationId", locationId))
            idle()
            return checkNotNull(shadowOf(app.activity).nextStartedActivity)
        }
        val one = open()
        assertEquals(WeatherAlertActivity::class.java.name, one.component?.className)
        assertEquals(location.id, one.getStringExtra("abstractId"))
        assertEquals("a1", one.getStringExtra("alertId"))
        // An unknown location id opens the list instead.
        assertEquals(WeatherAlertListActivity::class.java.name, open("elsewhere").component?.className)
        WeatherServer.setWeather(home, weather(12, "rain", alerts = 2))
        app.reload { app.tapItem("update_weather") }
        // Two alerts for the location also open the list.
        assertEquals(WeatherAlertListActivity::class.java.name, open().component?.className)
    }

    @Test
    fun landscapeOfTheDayDownloadsItsNextFromTheLocalServer() {
        val app = AppStart()
        // Empty options JSON followed by afterLoad, so the random controller runs from its
        // defaults.
        YoModel.landscapeManager.repo.setOptionsJson(JsonObject(emptyMap()))
        YoModel.afterLoad()
        val controller = YoModel.landscapeManager.randomController
        controller.seeCurrent()
        app.idleUntil { controller.nextId != null }
        // The last path segment of the next id must appear in the landscape server's id file.
        assertTrue(controller.nextId!!.substringAfterLast('/') in File("stubs/landscapeserver/landscape-ids.txt").readLines())
    }
}
