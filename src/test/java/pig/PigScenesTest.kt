/*
 * Checks the pig's scenes in the village: a rocket launch, judging figure skating, getting off a
 * sled, and how PigChangePose fills the command queue. queue reads the command names from the
 * ScriptArenaActor's command processor, so the pose tests compare the queue before and after
 * launch.
 */
package pig

import app.arena.script.ScriptArenaActor
import app.grandpa.SledScript
import app.main.idle
import app.main.village
import character.PigPose
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PigScenesTest {
    private fun queue(life: ScriptArenaActor) = life.commandProcessor.getCommands().map { it.getName() }

    @Test
    fun rocketLaunchesThePigAndItGoesBackToItsLife() {
        val arena = village()
        val pig = arena.pig
        assertTrue(arena.hasItem("pig/rocket"))
        idle(500)
        assertTrue(pig.script.toString(), pig.script is PigRocketLaunchScene)
        assertTrue(pig.glowing)
        // The launch position is exact: x -75 and z 1221.
        assertEquals(-75f, pig.getWorldX(), 0f)
        assertEquals(1221f, pig.getWorldZ(), 0f)
        var houseLaunched = false
        var seconds = 0
        // Waits up to 120 seconds while the rocket scene runs, noting whether the house ever plays
        // its cosmonaut action_3 clip.
        while (pig.script is PigRocketLaunchScene && seconds++ < 120) {
            idle(1000)
            houseLaunched = houseLaunched || arena.house.spineActor.getTrackEntry(0)?.getAnimationName() == "scene/cosmonaut/action_3"
        }
        idle(1000)
        assertTrue(houseLaunched)
        assertTrue(pig.script.toString(), pig.script is PigScript)
        assertFalse(pig.glowing)
    }

    @Test
    fun thePigJudgesTheSkating() {
        val arena = village()
        assertTrue(arena.hasItem("grandpa/figure_skate"))
        idle(500)
        val judge = arena.pig.script
        assertTrue(judge.toString(), judge is PigJudgeScene)
        assertTrue(arena.hasItem("grandpa/pair_figure_skate"))
        idle(4000)
        // The pair skating item replaces the judge scene with a new PigJudgeScene instance.
        assertTrue(arena.pig.script !== judge && arena.pig.script is PigJudgeScene)
    }

    @Test
    fun poseChangeQueuesItsClipsAheadOfTheQueueAndRecordsThePoseLast() {
        val pig = village().pig
        val life = pig.script as ScriptArenaActor
        val queued = queue(life)
        PigChangePose(PigPose.VERTICAL_FRONT).launch(life)
        val up = listOf("play(pose_change/stand_to_biped)", "play(pose_change/biped_profile_to_front)", "callback")
        // STAND to VERTICAL_FRONT puts two clips and a callback ahead of the commands already
        // queued; the pose still reads STAND, so it changes only when the callback runs.
        assertEquals(up + queued, queue(life))
        assertEquals(PigPose.STAND, pig.currentPose())
    }

    @Test
    fun poseChangeDownStepsThroughProfileAndSamePoseQueuesNothing() {
        val pig = village().pig
        val life = pig.script as ScriptArenaActor
        pig.setPose(PigPose.VERTICAL_FRONT)
        val queued = queue(life)
        PigChangePose(PigPose.VERTICAL_FRONT).launch(life)
        // Changing to the current pose leaves the queue as it was.
        assertEquals(queued, queue(life))
        PigChangePose(PigPose.STAND).launch(life)
        val down = listOf("play(pose_change/biped_front_to_profile)", "play(pose_change/biped_to_stand)", "callback")
        assertEquals(down + queued, queue(life))
        // Each step down plays only its own clip.
        life.commandProcessor.getCommands().clear()
        PigChangePose(PigPose.VERTICAL).launch(life)
        assertEquals(listOf("play(pose_change/biped_front_to_profile)", "callback"), queue(life))
        life.commandProcessor.getCommands().clear()
        pig.setPose(PigPose.VERTICAL)
        PigChangePose(PigPose.STAND).launch(life)
        assertEquals(listOf("play(pose_change/biped_to_stand)", "callback"), queue(life))
    }

    @Test
    fun thePigGetsOffTheSledWhenGrandpaStopsPulling() {
        val arena = village()
        // While grandpa pulls the sled, the pig sits on it; once his script ends, within 60
        // seconds, the pig returns to PigScript.
        arena.grandpa.runActivity(SledScript(arena.pig))
        idle(500)
        assertTrue(arena.pig.script is PigSitPulledSledScene)
        var seconds = 0
        while (arena.grandpa.script is SledScript && seconds++ < 60) idle(1000)
        idle(500)
        assertTrue(arena.pig.script.toString(), arena.pig.script is PigScript)
    }
}
