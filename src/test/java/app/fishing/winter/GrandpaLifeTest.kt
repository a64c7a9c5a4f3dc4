/*
 * Checks grandpa's life loop in a village started with 3000. It covers the kite scene's clips and
 * his return to CatalogScript, a WanderTarget starting WanderScene, a tree owned by grandma
 * refusing the apple tree scene, and a task script running twice. It also checks that the mushroom
 * scene keeps him near where he was placed. Each wait advances looper time through idle, in
 * one-second polls of at most 120 seconds.
 */
package app.fishing.winter

import app.main.idle
import app.main.village
import catalog.CatalogScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GrandpaLifeTest {
    @Test
    fun kiteSceneRunsThenGrandpaGoesBackToHisLifeLoop() {
        val arena = village(3000)
        val grandpa = arena.grandpa
        assertTrue(grandpa.script is CatalogScript)
        assertTrue(arena.hasItem("grandpa/kite"))
        assertTrue(grandpa.script is GrandpaKiteScene)
        val clips = LinkedHashSet<String>()
        // Once a second, records each distinct clip name on track 0, and stops as soon as the kite
        // scene is over.
        for (second in 1..120) {
            idle(1000)
            grandpa.getTrackEntry(0)?.let { clips.add(it.getAnimationName()) }
            if (grandpa.script !is GrandpaKiteScene) break
        }
        assertTrue(clips.toString(), clips.containsAll(listOf("kite/landing", "kite/pull", "kite/tighten", "run/default", "kite/fly")))
        assertTrue(grandpa.script is CatalogScript)
    }

    @Test
    fun wanderTargetSendsGrandpaOnTheWanderScene() {
        val grandpa = village(3000).grandpa
        val target = WanderTarget(0)
        target.attach(grandpa)
        grandpa.runScript(target.getScript()!!)
        idle(2000)
        assertTrue(grandpa.script is WanderScene)
    }

    @Test
    fun appleTreeHeldByAnotherActorCannotBeShaken() {
        val arena = village(3000)
        arena.getVillageLandscape().getAppleTree().setOwner(arena.grandma)
        // Started beside grandpa's life loop, which may itself be at the tree: replacing it would free the tree.
        val scene = GrandpaAppleTreeScene()
        scene.setActor(arena.grandpa)
        // start refuses the owned tree, and the exception message names the owner.
        val e = assertThrows(IllegalStateException::class.java) { scene.start() }
        assertEquals("owner=grandma", e.message)
    }

    @Test
    fun treeJobRunsAgainAfterItEnded() {
        val grandpa = village(3000).grandpa
        repeat(2) {
            // His life loop may be at the tree itself: the job waits until the tree is free.
            for (second in 1..120) if (!grandpa.hasTask()) idle(1000)
            val job = grandpa.createTaskScript()
            grandpa.runScript(job)
            // Waits up to 120 seconds for the job to finish.
            for (second in 1..120) if (!job.isFinished) idle(1000)
            assertTrue(job.isFinished)
        }
    }

    @Test
    fun mushroomsStartedAtTheAppleTreeKeepGrandpaThere() {
        val arena = village(3000)
        val grandpa = arena.grandpa
        // Places grandpa at x -500, z 2000; the last check requires z to stay above 1900, within
        // 100 units of that point.
        grandpa.worldX = -500f
        grandpa.setWorldZ(2000f)
        // As the well scene leaves him: an angle the mushroom walk does not turn from.
        grandpa.setStand(1)
        assertTrue(arena.hasItem("grandpa/mushroom"))
        assertEquals(0, grandpa.currentAngle)
        idle(6000)
        assertTrue(grandpa.script is GrandpaMushrooms)
        assertTrue(grandpa.getWorldZ().toString(), grandpa.getWorldZ() > 1900f)
    }
}
