/*
 * Tests the main fragment's overflow popup: how it opens, where it is placed, when it closes and
 * what each item and header button does. Opening the popup starts loading a rewarded video, a
 * second open while it shows is only logged, a configuration change dismisses it, and a
 * right-to-left locale moves it to the left side. Each item id in the view model must have a
 * check, and every item except rate must leave the popup closed. Locale and MpLogger.rd are
 * process-wide, so both are put back after each test.
 */
package app.main

import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.PopupWindow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import rs.core.MpLogger
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.AdModel
import yo.location.ui.mp.search.LocationSearchFragment
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class OverflowMenuTest {
    /**
     * The default locale is captured when the test instance is created, before any test changes
     * it.
     */
    private val locale = Locale.getDefault()

    @After
    fun restore() {
        Locale.setDefault(locale)
        MpLogger.rd = false
    }

    /**
     * The popup's root view carries the WindowManager.LayoutParams it was added with, which hold
     * its gravity and window token.
     */
    private fun paramsOf(popup: PopupWindow) = popup.contentView.rootView.layoutParams as WindowManager.LayoutParams

    @Test
    fun menuButtonOpensThePopupOnceAndRotationClosesIt() {
        val app = AppStart()
        // A fresh AdModel starts with an idle rewarded video owner, so isLoading turning true
        // comes from opening the popup.
        YoModel.ad = AdModel()
        val owner = YoModel.ad.rewardedVideoOwner
        assertFalse(owner.isLoading)
        val popup = checkNotNull(app.tapMenuButton())
        assertTrue(popup.isShowing)
        assertTrue(owner.isLoading)
        val content = popup.contentView
        // The popup has the refresh, alarm and surprise header views and a list whose adapter
        // shows exactly the view model's items, in order.
        listOf(R.id.refresh, R.id.alarm, R.id.surprise).forEach { assertNotNull(content.findViewById<View>(it)) }
        val list = content.findViewById<ListView>(R.id.overflow_menu_list)
        val items = app.fragment.overflowMenuController.viewModel.getItems()
        assertEquals(items, (0 until list.adapter.count).map { list.adapter.getItem(it) })
        assertEquals(R.drawable.overflow_rect, shadowOf(popup.background).createdFromResId)
        assertEquals(R.style.RightPopupAnimation, popup.animationStyle)
        // In a left-to-right locale the popup sits top right and is attached to the main content's
        // window.
        assertEquals(Gravity.TOP or Gravity.RIGHT, paramsOf(popup).gravity)
        assertEquals(app.activity.findViewById<View>(R.id.main_content).windowToken, paramsOf(popup).token)

        // A second tap while the popup shows is logged as already open.
        app.tapMenuButton()
        assertTrue(MpLogger.recentLines().last().contains("Popup menu is already open"))

        val config = Configuration(app.activity.resources.configuration)
        config.orientation = Configuration.ORIENTATION_LANDSCAPE
        // A change to landscape orientation dismisses the popup.
        app.controller.configurationChange(config)
        assertFalse(popup.isShowing)

        // Arabic is right-to-left, so the next popup uses the left animation and top-left gravity.
        Locale.setDefault(Locale("ar"))
        val mirrored = checkNotNull(app.tapMenuButton())
        assertEquals(R.style.LeftPopupAnimation, mirrored.animationStyle)
        assertEquals(Gravity.TOP or Gravity.LEFT, paramsOf(mirrored).gravity)
    }

    @Test
    fun eachItemActsAndClosesThePopup() {
        Locale.setDefault(Locale("ru", "RU"))
        val app = AppStart()
        MpLogger.rd = true
        val shadow = shadowOf(app.activity)
        fun started() = checkNotNull(shadow.nextStartedActivity)
        fun dialogTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()
        // One check per item id, run after tapping that item; each looks for the screen, dialog,
        // fragment, log line or file the item produces, and update_weather has no check beyond the
        // popup closing.
        val checks = mapOf<String, () -> Unit>(
            "location_search" to { assertTrue(app.fragment.childFragmentManager.findFragmentById(R.id.location_search_fragment) is LocationSearchFragment) },
            "weather" to { assertEquals("yo.ui.settings.WeatherSettingsActivity", started().component?.className) },
            "update_weather" to { },
            "radar" to { assertEquals("yo.radar.RadarActivity", started().component?.className) },
            "landscape" to { assertTrue(app.fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) is LandscapeOrganizerFragment) },
            "report_weather" to { assertNotNull(app.fragment.parentFragmentManager.findFragmentByTag("send_weather_dialog")) },
            "share" to { assertEquals("Share", dialogTitle()) },
            "chat" to { assertTrue(MpLogger.recentLines().any { it.contains("chat url is null") }) },
            "wallpaper" to { assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started().action) },
            "buy_unlimited" to { assertEquals("sale.SubscriptionActivity", started().component?.className) },
            "settings" to { assertEquals("yo.host.ui.options.SettingsActivity", started().component?.className) },
            "help" to { assertEquals("Help", dialogTitle()) },
            "rate" to { assertEquals("market://details?id=yo.app.free", started().dataString) },
            "store_shots" to { app.idleUntil { File(app.activity.externalCacheDir, "store_shot.jpg").exists() } },
            "debug" to { assertEquals("Debug", dialogTitle()) },
        )
        checkNotNull(app.tapMenuButton()).dismiss()
        val ids = app.fragment.overflowMenuController.viewModel.getItems().map { it.id }
        // "test" starts the test controller, which the app's start has started already.
        assertEquals(checks.keys + "test", ids.toSet())
        // Each item gets a freshly opened popup from tapItem; the id is the assertion message, so
        // a failure names the item.
        for (id in ids - "test") {
            val popup = app.tapItem(id)
            checks.getValue(id)()
            // The review flow starts with the popup left open.
            assertEquals(id, id == "rate", popup.isShowing)
            // Dismissing by hand closes the popup that rate leaves open, so the next tap starts
            // from a closed menu.
            popup.dismiss()
        }
        // The moment is read before the surprise button is clicked; surprise must leave it not
        // live.
        val moment = app.fragment.win.model.momentModel.moment
        val headers = mapOf<Int, () -> Unit>(
            R.id.refresh to { },
            R.id.alarm to { assertEquals("yo.host.ui.alarm.AlarmListActivity", started().component?.className) },
            R.id.surprise to { assertFalse(moment.isLive) },
        )
        // Each header button is clicked in its own popup, and every one must close the popup once
        // queued work has run.
        for ((viewId, check) in headers) {
            val popup = checkNotNull(app.tapMenuButton())
            popup.contentView.findViewById<View>(viewId).performClick()
            idle()
            check()
            assertFalse(popup.isShowing)
        }
    }
}
