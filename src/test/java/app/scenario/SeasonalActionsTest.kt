/*
 * Checks that the landscape's actions and day state follow the moment shown on screen. It reads
 * the actions from the manifest and checks their availability against the current season. It then
 * moves local time to noon on a date in the other half of the year and checks again. Last, it
 * moves the clock to late evening and expects the day to have ended.
 */
package app.scenario

import app.main.AppStart
import app.main.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import time.TimeUtils

@RunWith(RobolectricTestRunner::class)
class SeasonalActionsTest {
    @Test
    fun theVillageActionsAndTheDayFollowTheMomentOnScreen() {
        val win = AppStart(idleMs = 6000).fragment.win
        val landscape = win.screen.stage.scene.landscape.view!!
        // Flattens the manifest's action categories into one map keyed by id.
        val actions = landscape.model.manifest.requireActions.categories.flatMap { it.actions }.associateBy { it.id }
        val sled = actions.getValue("sled")
        fun checkRules() {
            val season = landscape.context.seasonHolder.season.seasonId
            assertEquals(season == "winter", sled.isAvailable())
            assertEquals(season != "winter", actions.getValue("sunbathe").isAvailable())
            assertEquals(season == "summer" || season == "autumn", actions.getValue("scythe").isAvailable())
        }
        checkRules()
        val before = sled.isAvailable()
        val moment = win.model.momentModel.moment
        // Jumps to the 15th of month 7 when the sled was available, otherwise month 1, so the
        // season flips; half of DAY_MS sets noon.
        val noon = TimeUtils.makeGmt(2026, if (before) 7 else 1, 15) + TimeUtils.DAY_MS / 2
        moment.setLocalTime(noon)
        moment.apply()
        idle()
        checkRules()
        assertNotEquals(before, sled.isAvailable())
        val day = landscape.arena.grandpa.getGrandpaContext().getDayState()
        assertTrue(day.isDay())
        // 11/24 of a day after noon is 23:00, which must count as night.
        moment.setLocalTime(noon + TimeUtils.DAY_MS * 11 / 24)
        moment.apply()
        // Checked right after apply, with no idle.
        assertFalse(day.isDay())
    }
}
