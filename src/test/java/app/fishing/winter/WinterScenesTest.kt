/*
 * Drives the grandpa of a started village through two winter scenes under Robolectric, letting the
 * scene scripts run by idling the main looper. The snowman tests read the snowman from the
 * landscape's snowman group. They check that it ends built and visible when the scene runs to its
 * end, that a standing snowman ends the scene at once, and that it is hidden when another item
 * replaces the scene mid-build. The fishing test talks to the scene through its event dispatcher,
 * setting the fishing_sleep state to choose which requests get an answer.
 */
package app.fishing.winter

import app.arena.script.ArenaEventDispatcher
import app.main.idle
import app.main.village
import app.scenario.setFlags
import catalog.CatalogScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WinterScenesTest {
    @Test
    fun snowmanScenarioBuildsTheSnowmanThenGrandpaGoesBackToHisLifeLoop() {
        // village(3000) starts the app and idles 3 s, so grandpa has already taken his first item,
        // which the next assertion expects to be the snowman.
        val arena = village(3000)
        val snowman = arena.getVillageLandscape().getSnowmanGroup().getSnowman()
        assertTrue(arena.hasItem("grandpa/snowman"))
        val clips = LinkedHashSet<String>()
        // Polls in 500 ms steps for at most 60 rounds, or 30 s of looper time, keeping each
        // distinct track-0 animation in the order first seen. It stops as soon as the script is no
        // longer a SnowmanScene.
        for (second in 1..60) {
            idle(500)
            arena.grandpa.getTrackEntry(0)?.let { clips.add(it.getAnimationName()) }
            if (arena.grandpa.script !is SnowmanScene) break
        }
        assertTrue(clips.toString(), clips.containsAll(listOf("snowman/part_1", "snowman/part_2", "snowman/part_3", "walk/home_in")))
        assertTrue(snowman.isVisible)
        assertFalse(snowman.isBeingBuilt())
        assertTrue(arena.grandpa.script is CatalogScript)
    }

    @Test
    fun standingSnowmanEndsTheSceneAtOnceWithoutFlag2() {
        val arena = village(3000)
        val snowman = arena.getVillageLandscape().getSnowmanGroup().getSnowman()
        // Marks the snowman as already standing, and the scene is run with flags 1u only. The
        // scene then ends within the first 500 ms, leaves the snowman visible and plays nothing on
        // its track 0.
        snowman.isVisible = true
        arena.grandpa.runActivity(SnowmanScene().apply { setFlags(1u) })
        idle(500)
        assertTrue(arena.grandpa.script is CatalogScript)
        assertTrue(snowman.isVisible)
        assertTrue(snowman.getTrackEntry(0) == null)
    }

    @Test
    fun snowmanSceneReplacedMidBuildHidesTheSnowman() {
        val arena = village(3000)
        val snowman = arena.getVillageLandscape().getSnowmanGroup().getSnowman()
        assertTrue(arena.hasItem("grandpa/snowman"))
        // Two seconds in, the snowman is still being built, and by then the item has changed to
        // test_grandpa, whose WalkAroundScene takes over within 200 ms and must undo the
        // half-built snowman.
        idle(2000)
        assertTrue(snowman.isVisible && snowman.isBeingBuilt())
        assertTrue(arena.hasItem("grandpa/test_grandpa"))
        idle(200)
        assertTrue(arena.grandpa.script is WalkAroundScene)
        assertFalse(snowman.isVisible)
        assertFalse(snowman.isBeingBuilt())
    }

    @Test
    fun fishingSleepEndsBackInFishingAndOnlyASleepingGrandpaAnswersTheCat() {
        val arena = village(3000)
        val scene = WinterFishingScene()
        arena.grandpa.runActivity(scene.apply { setFlags(1u) })
        idle(500)
        val bus = scene.getEventDispatcher()
        val answers = ArrayList<Int>()
        // The listener is added only after the first 500 ms idle, so answers holds only the reply
        // values to the requests dispatched below, in order.
        bus.addListener("interaction_response", ArenaEventDispatcher.Listener<ArenaEventDispatcher.Event> { answers.add(it.value) })
        val request = ArenaEventDispatcher.Event("interaction_request", arena.cat)
        // The scene may have dozed off by itself already; the first request is to an awake grandpa.
        bus.clearState("fishing_sleep")
        bus.dispatch(request)
        assertTrue(answers.isEmpty())
        bus.setState("fishing_sleep")
        var seconds = 0
        // Waits in 1 s steps, at most 100, for the scene to leave fishing_sleep by itself; the
        // next assertion checks that grandpa is still on the same scene and woke before 100 s of
        // scene time.
        while (bus.hasState("fishing_sleep") && seconds++ < 100) idle(1000)
        assertTrue(arena.grandpa.script === scene && scene.getElapsedSeconds() < 100f)
        // Puts grandpa to sleep again, so this second request from the cat must get exactly one
        // answer, of value 1.
        bus.setState("fishing_sleep")
        bus.dispatch(request)
        assertEquals(listOf(1), answers)
    }
}
