/*
 * Checks that after a location is switched through search, back restores the previous location
 * instead of leaving the app.
 */
package app.main

import locationsearch.LocationSearchResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackStackTest {
    @Test
    fun backReturnsToTheLocationLeftBeforeLeavingTheApp() {
        val app = AppStart()
        val activity = app.activity
        val fragment = app.fragment
        val location = fragment.win.model.location
        val startId = location.id
        // The first back finishes the initial guide.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        fragment.openLocationSearch()
        idle(100)
        // Picking location 2988507 makes it current; the back press below must revert to startId
        // and keep the activity running.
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
