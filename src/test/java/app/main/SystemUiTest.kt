/*
 * Checks how the main fragment applies window insets and system UI flags. Insets dispatched to the
 * fragment's view pad the main and splash views and set the window's top inset. Options toggled in
 * SettingsActivity change the content view's systemUiVisibility. A kiosk test hides the HUD with
 * the space key, then destroys the activity and starts again to confirm the choice was stored. The
 * last part checks that an orientation change is reported only once the landscape qualifiers
 * apply, not when the configuration arrives.
 */
package app.main

import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import androidx.core.graphics.Insets
import common.Environment
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.app.R
import yo.core.options.GeneralOptions
import yo.lib.mp.model.YoSettings
import yo.host.ui.options.SettingsActivity
import yo.lib.mp.model.options.UiOptions

@RunWith(RobolectricTestRunner::class)
class SystemUiTest {
    /**
     * Runs before and after each test, so the HUD option and the general options start and end at
     * their defaults whatever a test changed.
     */
    @Before
    @After
    fun reset() {
        UiOptions.hud.isVisible = true
        GeneralOptions.readJson(null)
    }

    @Test
    fun kioskToggleOfTheHudOutlivesTheProcess() {
        Environment.isKiosk = true
        try {
            val app = AppStart()
            // In kiosk mode the space key on the GL view toggles the HUD, turning it off here.
            app.fragment.win.screen.glView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE))
            idle()
            app.controller.pause().stop().destroy()
            // A new process starts from the stored settings.
            assertFalse(YoSettings().getBoolean("ui.hud.visible", true))
            val again = AppStart()
            // The second start reads the stored option and comes up with the same flag value the
            // full-screen option gives in the next test.
            assertEquals(5380 or 0x800, again.fragment.requireView().findViewById<View>(R.id.main_content).systemUiVisibility)
        } finally {
            Environment.isKiosk = false
        }
    }

    @Test
    fun insetsPadTheContentAndBarFlagsFollowTheOptions() {
        val app = AppStart()
        val fragment = app.fragment
        val view = fragment.requireView()
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0))
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(8, 0, 16, 48))
            .build()
        ViewCompat.dispatchApplyWindowInsets(view, insets)
        val main = view.findViewById<View>(R.id.main)
        val splash = view.findViewById<View>(R.id.splash_view_content)
        // Main takes the navigation bar's left and right insets but not its bottom one, while the
        // splash takes all three; the status bar's 24 goes to the window's insetTop instead of
        // padding.
        assertEquals(listOf(8, 16, 0), listOf(main.paddingLeft, main.paddingRight, main.paddingBottom))
        assertEquals(listOf(8, 16, 48), listOf(splash.paddingLeft, splash.paddingRight, splash.paddingBottom))
        assertEquals(24, fragment.win.insetTop)
        val content = view.findViewById<View>(R.id.main_content)
        // With the default options, only this flag is set.
        assertEquals(0x800, content.systemUiVisibility)

        // Full screen: the HUD is hidden, and the status bar no longer insets the landscape.
        app.tapItem("settings")
        app.answerIn<SettingsActivity> { it.tap("Full screen") }
        // Full screen sets more flags and drops insetTop to 0.
        assertEquals(5380 or 0x800, content.systemUiVisibility)
        assertEquals(0, fragment.win.insetTop)
        app.tapItem("settings")
        app.answerIn<SettingsActivity> { it.tap("Immersive mode") }
        // Immersive mode gives yet another flag value.
        assertEquals(5894 or 0x800, content.systemUiVisibility)

        // The configuration arrives first; the layout takes the new width after it.
        var turns = 0
        fragment.onOrientationChange.add { turns++ }
        val config = Configuration(fragment.resources.configuration)
        config.orientation = Configuration.ORIENTATION_LANDSCAPE
        // The configuration change alone does not fire onOrientationChange.
        app.controller.configurationChange(config)
        assertEquals(0, turns)
        RuntimeEnvironment.setQualifiers("+land")
        // The listener fires once, after the qualifiers switch to landscape and the layout runs.
        idle(100)
        assertEquals(1, turns)
    }
}
