/*
 * Starts the village, starts scenarios by item name through hasItem, and steps simulated time to
 * see which scripts the actors run. In the sausage scene the dog runs to grandpa, who runs a task
 * step. The dog must stay in its run script while grandpa's step animation plays, and then both
 * return to their usual scripts. Pair scenes bring grandma next to grandpa, and each plays its own
 * part of the scene.
 */
package app.scenario

import app.main.idle
import app.main.village
import app.motion.TaskStepScript
import app.village.dog.DogBenchScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScenarioSceneTest {
    @Test
    fun sausageRunsTheDogToGrandpaWhoseStepItWaitsThroughThenBothGoBackToTheirLives() {
        val arena = village()
        assertTrue(arena.hasItem("grandpa/sausage"))
        // Half a second after the sausage item, both actors have switched scripts.
        idle(500)
        assertTrue(arena.dog.script.toString(), arena.dog.script is ScenarioScene.SausageDogRunScript)
        assertTrue(arena.grandpa.script.toString(), arena.grandpa.script is TaskStepScript)
        var stepPlayed = false
        var seconds = 0
        // Steps half a second at a time, for at most 240 rounds (two minutes), while grandpa's
        // task step lasts; whenever his track shows the eating clip, the dog must still be in its
        // run script.
        while (arena.grandpa.script is TaskStepScript && seconds++ < 240) {
            idle(500)
            if (arena.grandpa.getTrackEntry(0)?.getAnimationName() == "dog_eats_sausage/grandpa") {
                stepPlayed = true
                assertTrue(arena.dog.script.toString(), arena.dog.script is ScenarioScene.SausageDogRunScript)
            }
        }
        idle(2000)
        assertTrue(stepPlayed)
        assertFalse(arena.grandpa.script is TaskStepScript)
        // Once the step is over, the dog returns to its bench script and is still visible a second
        // later.
        assertTrue(arena.dog.script.toString(), arena.dog.script is DogBenchScript)
        assertTrue(arena.hasItem("dog/dog"))
        idle(1000)
        assertTrue(arena.dog.script is DogBenchScript && arena.dog.isVisible)
        // An unknown scenario name answers false.
        assertFalse(arena.hasItem("grandpa/no_such_scenario"))
    }

    @Test
    fun pairScenesBringGrandmaToGrandpaWhoHoldsForHerAndEachPlaysItsPart() {
        // Photo tells both to wait for the other; snow angels tells neither.
        for (scene in listOf("photo", "snow_angels")) {
            val arena = village()
            assertTrue(arena.hasItem("grandpa/$scene"))
            var seconds = 0
            // Waits up to 60 seconds for grandma's part; by then grandpa must be playing his own
            // part.
            while (arena.grandma.getTrackEntry(0)?.getAnimationName() != "$scene/grandma" && seconds++ < 60) idle(1000)
            assertEquals("$scene/grandpa", arena.grandpa.getTrackEntry(0)?.getAnimationName())
            // Grandma stands about 100 units from grandpa in x, within 40, and at nearly the same
            // depth.
            assertEquals(100f, Math.abs(arena.grandma.worldX - arena.grandpa.worldX), 40f)
            assertEquals(arena.grandpa.getWorldZ(), arena.grandma.getWorldZ(), 40f)
        }
    }
}
