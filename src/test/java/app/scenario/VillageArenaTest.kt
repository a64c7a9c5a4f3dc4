package app.scenario

import app.main.village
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
}
