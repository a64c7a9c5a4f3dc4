package app.scenario

import app.main.AppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SeasonalActionsTest {
    @Test
    fun theVillageActionsFollowTheSeason() {
        val landscape = AppStart(idleMs = 6000).fragment.win.screen.stage.scene.landscape.view!!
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
        landscape.context.setSeason(if (before) "summer" else "winter")
        checkRules()
        assertNotEquals(before, sled.isAvailable())
    }
}
