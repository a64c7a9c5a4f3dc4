/*
 * Checks actor motion in the village arena. A run to a navigation node takes about distance over
 * move speed and changes the drawing order by depth. think() throws once called too often within a
 * second, until the script is cancelled. scene() builds an anonymous ScriptArenaActor whose onInit
 * first places the actor at a node or a world point and then adds the given commands.
 */
package app.arena.script

import app.main.idle
import app.main.village
import command.CallbackCommand
import geom.Point2D
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import walk.RunState
import kotlin.math.hypot

@RunWith(RobolectricTestRunner::class)
class ActorMotionTest {
    private fun scene(node: Int? = null, at: Point2D? = null, build: ScriptArenaActor.() -> Unit) =
        object : ScriptArenaActor("motion") {
            override fun onInit() {
                node?.let { moveToNodeWithOffset(it, Point2D(0f)) }
                at?.let { placeAtWorldPos(it) }
                build()
            }
        }

    @Test
    fun pigRunsToANodeAtItsSpeedAndIsDrawnInFrontOnceNearer() {
        val arena = village()
        val pig = arena.pig
        // Negative when the pig comes before grandpa among the content's children, which means it
        // is drawn first.
        val order = { arena.getContent().children.indexOf(pig) - arena.getContent().children.indexOf(arena.grandpa) }
        // Grandpa is placed at a fixed point and kept there by a long delay, so he serves as the
        // depth reference.
        arena.grandpa.runScript(scene(at = Point2D(-450f, 1700f)) { addDelay(60_000) })
        // Elapsed times just before and just after the run; t[1] stays 0 until the pig arrives.
        val t = LongArray(2)
        val run = scene(node = 8) {
            add(CallbackCommand { t[0] = elapsedTime })
            add(RunState(9))
            add(CallbackCommand { t[1] = elapsedTime })
        }
        pig.runScript(run)
        idle(300)
        assertTrue("pig behind grandpa is drawn first", order() < 0)
        var seconds = 0
        // Polls for at most 60 seconds of looper time.
        while (t[1] == 0L && seconds++ < 60) idle(1000)
        val node = arena.getArenaContext().getNavigation().getPoint(9).getPosition()
        assertEquals(node.coords[0], pig.getWorldX(), RunState.ARRIVAL_DISTANCE)
        assertEquals(node.coords[1], pig.getWorldZ(), RunState.ARRIVAL_DISTANCE)
        // The test takes the run to span 100 by 500 units, about 509.9. For example, at a speed of
        // 100 this gives about 5099 ms, with 100 ms allowed either way.
        val expected = hypot(100f, 500f) / pig.getMoveSpeed() * 1000
        assertEquals(expected, (t[1] - t[0]).toFloat(), 100f)
        assertTrue("pig nearer than grandpa is drawn after", order() > 0)
    }

    @Test
    fun thinkThrowsOnTheThreeHundredThirdCallInOneSecondUnlessCancelled() {
        val pig = village().pig
        val s = scene { addDelay(60_000) }
        pig.runScript(s)
        // The first 302 calls pass, the 303rd throws, and after cancel a further call no longer
        // throws.
        repeat(302) { s.think() }
        assertThrows(IllegalStateException::class.java) { s.think() }
        s.cancel()
        s.think()
    }
}
