/*
 * Runs the village scene in real time to check the cat on the swing and the dog's behaviour near
 * the bench. The tests advance the clock with idle and poll the animation on track 0, because the
 * scripts report their state only through the animations they play. Private state of the swing
 * script is set by reflection to force the branch a test needs.
 */
package village.cat

import app.arena.script.ActivityResult
import app.fishing.winter.KnitScene
import app.main.AppStart
import app.main.idle
import app.main.village
import app.village.VillageLevel
import app.village.dog.DogBenchScript
import interactions.InteractionGrandpaDogPlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatDogTest {
    @Test
    fun catSwingsOnTheSwing() {
        // Starts the app and lets it idle for 6 s before the scenario is run.
        val app = AppStart(idleMs = 6000)
        val arena = app.arena
        // runScenario must return true, or the scenario did not start.
        assertTrue(app.fragment.win.screen.stage.scene.landscape.view!!.runScenario("cat/swings"))
        val swing = arena.swingPlace.swing
        // Clips are recorded from the start: a ride that sits at once may already be getting down at 3 s.
        val clips = ArrayList<String>()
        // Polls every 100 ms, up to ms / 100 times. A clip is recorded only when the name differs
        // from the last one, so repeated frames of the same animation appear once. Polling stops
        // early once the getting-down clip is recorded.
        fun record(ms: Int) {
            for (i in 1..ms / 100) {
                idle(100)
                swing.getTrackEntry(0)?.getAnimationName()?.let { if (clips.lastOrNull() != it) clips.add(it) }
                if (clips.lastOrNull() == "swings/cat/sit/end_down") break
            }
        }
        // 30 polls. The ride must have given the swing to the cat and made the cat a child of the
        // swing.
        record(3000)
        assertSame(arena.cat, arena.swingPlace.owner)
        assertTrue(swing.hasChild(arena.cat))
        assertTrue(swing.getTrackEntry(0)!!.getAnimationName().startsWith("swings/cat/"))

        // A sitting cat that has had its sad idles swings back to the loop before it gets down.
        val script = generateSequence(arena.cat.script) { it.getSubScript() }.filterIsInstance<SwingScript>().first()
        // Forces the script into the sitting branch with three idles already played.
        SwingScript::class.java.getDeclaredField("sitting").apply { isAccessible = true }.setBoolean(script, true)
        SwingScript::class.java.getDeclaredField("idleCount").apply { isAccessible = true }.setInt(script, 3)
        // Allows up to 600 polls. Because record stops right after the getting-down clip, that
        // clip is last, and the clip before it must be the return to the loop.
        record(60000)
        assertEquals(clips.toString(), "swings/cat/stand_to_loop", clips[clips.size - 2])
    }

    @Test
    fun dogSitsAndListensWhileGrandmaKnitsOnTheBench() {
        val arena = village()
        // The failure message prints the script actually running.
        assertTrue(arena.grandma.script.toString(), arena.grandma.script is KnitScene)
        var seconds = 0
        // Checks once per second for up to 60 s. The animation is tested before the counter, so no
        // time passes once the dog sits.
        while (arena.dog.getTrackEntry(0)?.getAnimationName() != "sit/idle" && seconds++ < 60) idle(1000)
        assertEquals(VillageLevel.Id.BENCH, arena.dog.getPlaceId())
        assertEquals("sit/idle", arena.dog.getTrackEntry(0)?.getAnimationName())
    }

    @Test
    fun dogAcceptsPlayOnlyWhenFree() {
        val arena = village()
        val dog = arena.dog
        // A fresh life loop: the running one may be listening at the bench, which refuses every activity.
        val life = DogBenchScript(dog).also { dog.runScript(it) }
        // An id the script does not know gets PASS.
        assertEquals(ActivityResult.PASS, life.findActivity("unknown"))
        dog.setActivity("busy")
        // While the dog already has an activity, a known activity is refused.
        assertEquals(ActivityResult.REJECT, life.findActivity("play_dog_stick"))
        dog.setActivity(null)
        arena.grandpa.setInteraction(InteractionGrandpaDogPlay(arena.grandpa, dog, "play_dog_stick"))
        // With no activity set and grandpa holding a matching play interaction, the activity is
        // accepted and stored on the dog.
        assertEquals(ActivityResult.ACCEPT, life.findActivity("play_dog_stick"))
        assertEquals("play_dog_stick", dog.getActivity())
    }
}
