package app.scenario

import app.main.AppStart
import app.main.idle
import app.motion.TaskStepScript
import app.village.dog.DogBenchScript
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScenarioSceneTest {
    @Test
    fun sausageRunsTheDogToGrandpaAndBothGoBackToTheirLives() {
        val arena = AppStart(idleMs = 6000).arena
        assertTrue(arena.hasItem("grandpa/sausage"))
        idle(500)
        assertTrue(arena.dog.script.toString(), arena.dog.script is ScenarioScene.SausageDogRunScript)
        assertTrue(arena.grandpa.script.toString(), arena.grandpa.script is TaskStepScript)
        var seconds = 0
        while (arena.grandpa.script is TaskStepScript && seconds++ < 120) idle(1000)
        idle(2000)
        assertFalse(arena.grandpa.script is TaskStepScript)
        assertTrue(arena.dog.script.toString(), arena.dog.script is DogBenchScript)
        assertFalse(arena.hasItem("grandpa/no_such_scenario"))
    }
}
