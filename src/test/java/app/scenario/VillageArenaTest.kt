package app.scenario

import app.main.AppStart
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VillageArenaTest {
    private fun arena(): VillageArena = AppStart(idleMs = 6000).arena

    @Test
    fun theAppShowsTheVillageWithItsActorsAtWork() {
        val arena = arena()
        assertTrue(arena.isAttached)
        listOf(arena.grandpa, arena.grandma, arena.dog, arena.cat, arena.pig, arena.secondCat).forEach {
            assertSame(it.name, arena.getContent(), it.parent)
        }
        listOf(arena.grandpa, arena.grandma, arena.dog, arena.cat, arena.pig).forEach { assertNotNull(it.name, it.script) }
    }

    @Test
    fun hasItemChecksItsFormAndAnswersFalseOnceDetached() {
        val arena = arena()
        assertFalse(arena.hasItem(null))
        assertThrows(IllegalStateException::class.java) { arena.hasItem("grandpa/kite/1") }
        arena.detach()
        assertFalse(arena.hasItem("grandpa/kite"))
    }
}
