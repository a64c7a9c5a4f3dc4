package app.main

import android.os.Looper.getMainLooper
import locationsearch.LocationSearchResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.activity.MainActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackStackTest {
    private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun backReturnsToTheLocationLeftBeforeLeavingTheApp() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content) as MainFragment
        val location = fragment.win.model.location
        val startId = location.id
        // The first back finishes the initial guide.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        fragment.openLocationSearch()
        idle(100)
        fragment.onLocationSearchResult(LocationSearchResult("2988507", false))
        idle(100)
        assertEquals("2988507", location.id)

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        idle(100)
        assertEquals(startId, location.id)
        assertFalse(activity.isFinishing)
    }
}
