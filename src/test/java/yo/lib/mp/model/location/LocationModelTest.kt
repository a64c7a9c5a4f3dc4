/*
 * Checks how locations resolve their ids and report changes, and how a moment moves off live time
 * and back. Both objects announce changes through onChange, which the tests count.
 */
package yo.lib.mp.model.location

import model.MomentModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.core.location.LocationDelta
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class LocationModelTest {
    @Test
    fun aliasesAndUnknownIdsShowHome() {
        val manager = YoModel.locationManager
        // HOME_ID resolves to the info of the manager's home id.
        val home = checkNotNull(manager.resolveInfo(LocationManager.HOME_ID))
        assertEquals(manager.homeId, home.id)
        // GEO_ID resolves to the very same info object.
        assertSame(home, manager.resolveInfo(LocationManager.GEO_ID))
        val location = Location(manager)
        val deltas = ArrayList<LocationDelta>()
        location.onChange.add { deltas.add(it.data as LocationDelta) }
        location.select("nowhere")
        // An unknown id shows the home info, but the location does not count as home.
        assertSame(home, location.info)
        assertFalse(location.isHome())
        location.select(LocationManager.HOME_ID)
        location.select(LocationManager.HOME_ID)
        location.dispose()
        // The three selects produce two deltas, and each one has its all flag set.
        assertEquals(2, deltas.size)
        assertTrue(deltas.all { it.all } && location.isHome())
    }

    @Test
    fun momentMovesToTomorrowAndBackToLive() {
        val moment = MomentModel().moment
        var changes = 0
        moment.onChange.add { changes++ }
        // Moves the local time one day, 86400000 ms, ahead.
        moment.setLocalTime(moment.localTime + 86400000L)
        moment.apply()
        // The second apply() finds nothing new, so only one change is counted.
        moment.apply()
        assertEquals(1, changes)
        // A day ahead is neither live nor today, but tomorrow.
        assertTrue(!moment.isLive() && moment.isTomorrow && !moment.isToday)
        moment.setLive()
        moment.apply()
        // After setLive() and apply() the moment is live and today again.
        assertTrue(moment.isLive && moment.isToday)
    }
}
