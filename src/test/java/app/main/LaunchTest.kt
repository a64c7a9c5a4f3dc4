/*
 * Follows a first launch from splash to a ready landscape, then a second launch after the first is
 * destroyed. It checks the launch and session counters in LaunchStats, that afterAppReady cannot
 * run twice, and that only the first launch shows a guide. It also checks that system bars shown
 * after a touch are hidden again about 5 s later.
 */
package app.main

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yo.activity.MainActivity
import yo.app.R
import yo.core.options.LaunchStats

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * LaunchStats exposes the session count only through its JSON output, so it is written into a
     * map and read back from there.
     */
    private fun sessionCount(): Long {
        val map = HashMap<String, JsonElement>()
        LaunchStats.writeJson(map)
        return checkNotNull(map["sessionCount"]).jsonPrimitive.long
    }

    @Test
    fun launchShowsSplashThenLandscapeAndCountsLaunches() {
        // Zeroing the counters and stop time makes this start count as the first launch.
        LaunchStats.setLaunchCount(0L)
        LaunchStats.setStopTime(0L)
        LaunchStats.setSessionCount(0L)
        val first = AppStart(Robolectric.buildActivity(MainActivity::class.java).create().start().resume(), 0)
        val fragment = first.fragment
        val splash = fragment.requireView().findViewById<View>(R.id.splash_view)
        assertEquals(View.VISIBLE, splash.visibility)
        assertTrue(!fragment.win.isGlReady())
        // Only after becoming visible and 1 s of idle is the GL view ready and the splash gone.
        first.controller.visible()
        idle(1000)
        assertEquals(View.GONE, splash.visibility)
        assertTrue(fragment.isAppReady)
        val win = fragment.win
        assertSame(fragment.requireView().findViewById<View>(R.id.main_content), win.screen.glView.parent)
        assertTrue(win.screen.glView.width > 0)
        assertEquals(win.screen.glView.width, win.screen.stage.getWidth())
        assertNotNull(win.screen.stage.scene.landscape.info())
        // A second call after the app is ready throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { fragment.afterAppReady() }
        assertNotNull(win.guideController.currentGuide)
        assertEquals(1L, LaunchStats.getLaunchCount())
        assertEquals(1L, sessionCount())

        val content = fragment.requireView().findViewById<View>(R.id.main_content)
        val hiddenFlags = content.systemUiVisibility
        assertTrue(hiddenFlags != 0)
        // Shows the bars by clearing the flags, then touches the GL view; the bars stay shown 4.9
        // s later and are hidden again by 5.1 s.
        content.systemUiVisibility = 0
        val time = SystemClock.uptimeMillis()
        win.screen.glView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        idle(4900)
        assertEquals(0, content.systemUiVisibility)
        idle(200)
        assertEquals(hiddenFlags, content.systemUiVisibility)

        first.controller.pause().stop().destroy()
        // The launch count rises to 2 while the session count stays 1, and this launch shows no
        // guide.
        val second = AppStart().fragment
        assertEquals(2L, LaunchStats.getLaunchCount())
        assertEquals(1L, sessionCount())
        assertNull(second.win.guideController.currentGuide)
    }
}
