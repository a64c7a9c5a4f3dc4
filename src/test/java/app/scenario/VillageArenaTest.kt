package app.scenario

import app.bird.Bird
import app.fishing.winter.KnitScene
import app.main.idle
import app.main.village
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VillageArenaTest {
    @Test
    fun theAppShowsTheVillageWithItsActorsAtWork() {
        val arena = village()
        assertTrue(arena.isAttached)
        listOf(arena.grandpa, arena.grandma, arena.dog, arena.cat, arena.pig, arena.secondCat).forEach {
            assertSame(it.name, arena.getContent(), it.parent)
        }
        listOf(arena.grandpa, arena.grandma, arena.dog, arena.cat, arena.pig).forEach { assertNotNull(it.name, it.script) }
    }

    @Test
    fun hasItemChecksItsFormAndAnswersFalseOnceDetached() {
        val arena = village()
        assertFalse(arena.hasItem(null))
        assertThrows(IllegalStateException::class.java) { arena.hasItem("grandpa/kite/1") }
        arena.detach()
        assertFalse(arena.hasItem("grandpa/kite"))
    }

    @Test
    fun aBirdLeavesTheVillageWithItsScript() {
        val arena = village()
        assertTrue(arena.hasItem("grandpa/sparrow"))
        idle(1000)
        val bird = arena.getContent().children.single { it is Bird }
        var seconds = 0
        while (bird.parent != null && seconds++ < 120) idle(1000)
        assertNull(bird.parent)
    }

    @Test
    fun theUfoComesOverTheDogItLifts() {
        val arena = village()
        assertTrue(arena.hasItem("dog/ufo_dog"))
        idle(1000)
        assertEquals(arena.dog.worldX, arena.ufo.worldX, 0f)
        assertEquals(arena.dog.getWorldZ(), arena.ufo.getWorldZ(), 0f)
        assertTrue(arena.ufo.getTrackEntry(0)!!.getAnimationName().startsWith("abduction/"))
    }

    @Test
    fun grandmaKnitsAgainOnceHerDelayHasPassed() {
        val grandma = village().grandma
        val first = grandma.script
        assertTrue(first is KnitScene)
        var seconds = 0
        while ((grandma.script === first || grandma.script !is KnitScene) && seconds++ < 120) idle(1000)
        assertTrue(grandma.script is KnitScene)
    }
}
