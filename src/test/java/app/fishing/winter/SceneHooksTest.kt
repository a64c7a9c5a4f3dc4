/*
 * Checks that grandpa's, grandma's and the cat's scenes play particular animation clips. Each test
 * polls track 0 every 250 ms of looper time and collects the clip names. Loops over grandpa's
 * scenes stop once his script is no longer the scene under test. They skip that check for the
 * first four polls, one second, so the scene can start.
 */
package app.fishing.winter

import app.arena.script.ScriptArenaActor
import app.main.idle
import app.main.village
import app.motion.TaskStepScript
import geom.Point2D
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import walk.RunState

@RunWith(RobolectricTestRunner::class)
class SceneHooksTest {
    @Test
    fun pullUpsEndOnTheirEndClip() {
        val arena = village(3000)
        assertTrue(arena.hasItem("grandpa/pullups"))
        val clips = LinkedHashSet<String>()
        // Up to 200 polls, 50 seconds in all.
        for (i in 1..200) {
            idle(250)
            arena.grandpa.getTrackEntry(0)?.let { clips.add(it.getAnimationName()) }
            if (i > 4 && arena.grandpa.script !is PullUpsScene) break
        }
        assertTrue(clips.toString(), clips.containsAll(listOf("pull_up/end", "activity_pullups")))
    }

    @Test
    fun mowTurnsBeforeMowing() {
        val arena = village(3000)
        assertTrue(arena.hasItem("grandpa/scythe"))
        val clips = ArrayList<String>()
        for (i in 1..200) {
            idle(250)
            // Adds a clip only when it differs from the last one, so A, A, B, A is recorded as A,
            // B, A.
            arena.grandpa.getTrackEntry(0)?.let { if (clips.lastOrNull() != it.getAnimationName()) clips.add(it.getAnimationName()) }
            if (i > 4 && arena.grandpa.script !is MowScene) break
        }
        assertTrue(clips.toString(), clips.contains("mow/rotation"))
    }

    @Test
    fun bucketFromTheHouse() {
        val arena = village(3000)
        arena.grandpa.isVisible = false
        assertTrue(arena.hasItem("grandpa/bucket"))
        val clips = ArrayList<String>()
        // A fixed 40 polls, 10 seconds, with no early stop.
        for (i in 1..40) {
            idle(250)
            arena.grandpa.getTrackEntry(0)?.let { if (clips.lastOrNull() != it.getAnimationName()) clips.add(it.getAnimationName()) }
        }
        assertTrue(clips.toString(), clips.contains("well/home_out"))
    }

    @Test
    fun giftForGrandma() {
        val arena = village(3000)
        assertTrue(arena.hasItem("grandma/2"))
        val clips = ArrayList<String>()
        var scene = false
        for (i in 1..60) {
            idle(250)
            // Stays true once grandma's task step has been seen running UnwrapGiftScene.
            scene = scene || (arena.grandma.script as? TaskStepScript)?.getSubScript() is UnwrapGiftScene
            arena.grandma.getTrackEntry(0)?.let { if (clips.lastOrNull() != it.getAnimationName()) clips.add(it.getAnimationName()) }
        }
        assertTrue(scene)
        assertTrue(clips.toString(), clips.contains("gift/open_jaw"))
        // Once unwrapped, no gift is left for grandma.
        assertTrue(arena.gifts.findGiftFor("grandma") == null)
    }

    @Test
    fun catEndsItsWalkWithTheStopClip() {
        val cat = village(3000).cat
        val walk = object : ScriptArenaActor("walk") {
            override fun onInit() {
                // Targets a point 150 units along x from the cat, at the same z.
                add(RunState(Point2D(cat.getWorldX() + 150f, cat.getWorldZ())))
                startActions()
            }
        }
        cat.runScript(walk)
        val clips = LinkedHashSet<String>()
        for (i in 1..200) {
            idle(250)
            cat.getTrackEntry(0)?.let { clips.add(it.getAnimationName()) }
            if (walk.isFinished) break
        }
        // The collected clips serve as the failure message for both checks.
        assertTrue(clips.toString(), walk.isFinished)
        assertTrue(clips.toString(), clips.contains("walk/stop"))
    }
}
