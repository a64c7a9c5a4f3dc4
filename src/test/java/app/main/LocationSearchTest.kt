/*
 * Drives the location search panel against the local place server. search types a name and waits
 * for two view model changes; pick clicks the row with that name. The tests check the listed
 * names, that a picked place is selected and still stored after a restart, that the radar and chat
 * items use the picked place, and that a name with no match lists nothing. restore puts back the
 * default locale and the home location after each test.
 */
package app.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import host.YoHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import radar.RadarFragment
import rs.core.MpLogger
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager
import yo.location.ui.mp.search.LocationSearchFragment
import java.util.Locale

/**
 * The location search panel finds places from the local place server that the start runs.
 */
@RunWith(RobolectricTestRunner::class)
class LocationSearchTest {
    /**
     * Captured when the test instance is created, before any test changes the default locale.
     */
    private val locale = Locale.getDefault()

    @After
    fun restore() {
        Locale.setDefault(locale)
        YoModel.locationManager.select(LocationManager.HOME_ID)
        YoModel.locationManager.apply()
    }

    /**
     * Null while the panel is closed; search opens it through the menu only in that case.
     */
    private fun AppStart.panel() = fragment.childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

    /**
     * Types [name] into the panel and returns what it lists once the server answered.
     */
    private fun AppStart.search(name: String): ListView {
        if (panel() == null) tapItem("location_search")
        val panel = checkNotNull(panel())
        var changes = 0
        // Counts changes from here on, so the wait below counts only this search's updates.
        panel.viewModel.onChange.add { changes++ }
        // The panel must hold exactly one text field, and below exactly one list; single throws
        // otherwise.
        panel.requireView().all().filterIsInstance<EditText>().single().setText(name)
        // The stored locations first, then the server's places.
        idleUntil { changes == 2 }
        return panel.requireView().all().filterIsInstance<ListView>().single()
    }

    private fun ListView.names() = (0 until adapter.count).map { adapter.getItem(it).toString() }

    private fun AppStart.pick(name: String) {
        val list = search(name)
        val position = list.names().indexOf(name)
        // Clicks the row whose text equals name, then idles so the selection applies and the panel
        // closes.
        list.performItemClick(null, position, position.toLong())
        idle()
    }

    @Test
    fun searchListsTheServersPlacesAndThePickedOneIsSelectedAndKept() {
        val app = AppStart()
        assertEquals(listOf("Saint Petersburg"), app.search("peter").names())
        app.pick("London")
        assertNull(app.panel())
        val location = app.fragment.win.model.location
        assertEquals("2643743", location.id)
        assertEquals("Europe/London", location.info.timeZone.id)
        // A new process reads the stored locations again.
        app.controller.pause().stop().destroy()
        // Resetting YoHost's private isLoaded flag makes the next start load its stored data
        // again, as a new process would.
        YoHost::class.java.getDeclaredField("isLoaded").apply { isAccessible = true }.setBoolean(YoHost, false)
        assertEquals("London", AppStart().fragment.win.model.location.info.name)
    }

    @Test
    fun radarOpensAtThePickedPlace() {
        val app = AppStart()
        app.pick("New York")
        app.tapItem("radar")
        val radar = checkNotNull(shadowOf(app.activity).nextStartedActivity)
        // The picked place's coordinates reach the radar screen as extras and are compared
        // exactly.
        assertEquals(40.7143, radar.getDoubleExtra(RadarFragment.ARG_LATITUDE, 0.0), 0.0)
        assertEquals(-74.006, radar.getDoubleExtra(RadarFragment.ARG_LONGITUDE, 0.0), 0.0)
    }

    @Test
    fun chatOpensTheLinkOfThePickedPlacesRegion() {
        // Under a Russian locale, Moscow's region has a chat link while Sydney's has none, which
        // is only logged.
        Locale.setDefault(Locale("ru", "RU"))
        val app = AppStart()
        app.pick("Moscow")
        app.tapItem("chat")
        val chat = checkNotNull(shadowOf(app.activity).nextStartedActivity)
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("https://t.me/joinchat/INVITE_CODE_2", chat.dataString)
        app.pick("Sydney")
        app.tapItem("chat")
        assertTrue(MpLogger.recentLines().any { it.contains("chat url is null") })
    }

    @Test
    fun nameWithoutMatchListsNothingAndBackClosesThePanel() {
        val app = AppStart()
        assertEquals(emptyList<String>(), app.search("Atlantis").names())
        assertTrue(checkNotNull(app.panel()).isVisible)
        @Suppress("DEPRECATION")
        app.activity.onBackPressed()
        idle()
        assertNull(app.panel())
    }
}
