/*
 * Checks the village arena. Its actors sit directly in its content with scripts running, and
 * hasItem checks names and answers false once detached. Items start a bird, the UFO and grandma's
 * knitting. Two debug switches, reached through Settings and the debug dialog, are covered: a
 * coordinates tooltip placed at each tap, and ignoring actors, which disposes them and later
 * restores their scripts. Actor tracing is turned on, off and on again.
 */
package app.scenario

import android.app.AlertDialog
import android.view.MotionEvent
import android.widget.Switch
import app.bird.Bird
import app.fishing.winter.KnitScene
import app.main.AppStart
import app.main.find
import app.main.idle
import app.main.tap
import app.main.village
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import rs.lib.mp.pixi.Container
import rs.lib.mp.ui.Tooltip
import yo.host.ui.options.SettingsActivity

@RunWith(RobolectricTestRunner::class)
class VillageArenaTest {
    @Test
    fun theAppShowsTheVillageWithItsActorsAtWork() {
        val arena = village()
        assertTrue(arena.isAttached)
        listOf(arena.grandpa, arena.grandma, arena.dog, arena.cat, arena.pig, arena.secondCat).forEach {
            // Every listed actor, including the second cat, is a direct child of the content
            // container.
            assertSame(it.name, arena.getContent(), it.parent)
        }
        // The second cat is left out here: only these five must have a script.
        listOf(arena.grandpa, arena.grandma, arena.dog, arena.cat, arena.pig).forEach { assertNotNull(it.name, it.script) }
    }

    @Test
    fun hasItemChecksItsFormAndAnswersFalseOnceDetached() {
        val arena = village()
        assertFalse(arena.hasItem(null))
        // A name with three slash-separated parts throws.
        assertThrows(IllegalStateException::class.java) { arena.hasItem("grandpa/kite/1") }
        arena.detach()
        assertFalse(arena.hasItem("grandpa/kite"))
    }

    @Test
    fun aBirdLeavesTheVillageWithItsScript() {
        val arena = village()
        assertTrue(arena.hasItem("grandpa/sparrow"))
        idle(1000)
        // The sparrow item adds exactly one Bird child; the loop then waits up to 120 seconds for
        // it to leave.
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
        // After a second the UFO is exactly over the dog in x and z.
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
        // Waits for a different KnitScene object: the first one must end and a new one must begin.
        while ((grandma.script === first || grandma.script !is KnitScene) && seconds++ < 120) idle(1000)
        assertTrue(grandma.script is KnitScene)
    }

    /**
     * Settings, Debug, then the debug window's switch [label].
     */
    private fun AppStart.debugSwitch(label: String) {
        tapItem("settings")
        answerIn<SettingsActivity> { it.tap("Debug") }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Finds the Switch by its label among the dialog's views and clicks it; the dialog is then
        // closed.
        dialog.window!!.decorView.find<Switch> { it.text == label }.performClick()
        dialog.dismiss()
        idle()
    }

    @Test
    fun debugTooltipShowsTheMapCoordinatesAtEachTap() {
        val app = AppStart(idleMs = 6000)
        val glView = app.fragment.win.screen.glView
        // The tooltip is the child named info in the landscape's parent container, or null if
        // there is none.
        fun tooltip() = (app.arena.getLandscape().requireParent() as Container).getChildByNameOrNull("info") as Tooltip?
        fun text() = Tooltip::class.java.getDeclaredField("text").apply { isAccessible = true }.get(tooltip()) as String
        fun tapAt(x: Float, y: Float) {
            // A down and an up at the same point make one tap.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0)) }
            idle()
        }
        app.debugSwitch("Coordinates tooltip")
        tapAt(100f, 300f)
        val tooltip = checkNotNull(tooltip())
        assertTrue(tooltip.isVisible)
        // The tooltip is centred on the tap's x and ends at its y: a tap at 300 gives y + height =
        // 300.
        assertEquals(100f, tooltip.x + tooltip.getWidth() / 2, 0.01f)
        assertEquals(300f, tooltip.y + tooltip.getHeight(), 0.01f)
        val first = text()
        // The text is two signed integers, such as "-12, 340".
        assertTrue(first, first.matches(Regex("-?\\d+, -?\\d+")))
        tapAt(250f, 450f)
        assertEquals(250f, tooltip.x + tooltip.getWidth() / 2, 0.01f)
        assertNotEquals(first, text())

        app.debugSwitch("Coordinates tooltip")
        // Six idle seconds pass after the switch is turned off; the same tooltip object must then
        // stay hidden after a tap.
        idle(6000)
        tapAt(100f, 300f)
        assertFalse(tooltip.isVisible)
    }

    @Test
    fun actorTraceTurnsOnAgainAfterItWasTurnedOff() {
        val arena = village(3000)
        arena.setActorTrace(arena.grandpa, true)
        // Turning tracing on gives grandpa a pivotSpot; turning it off removes that spot from the
        // content, and turning it on again puts a spot back.
        val first = checkNotNull(arena.grandpa.pivotSpot)
        arena.setActorTrace(arena.grandpa, false)
        assertFalse(arena.getContent().hasChild(first))
        arena.setActorTrace(arena.grandpa, true)
        assertTrue(arena.getContent().hasChild(checkNotNull(arena.grandpa.pivotSpot)))
    }

    @Test
    fun debugIgnoreActorsTakesTheActorsAwayAndBack() {
        val app = AppStart(idleMs = 6000)
        val arena = app.arena
        val grandpa = arena.grandpa
        app.debugSwitch("Ignore actors")
        assertTrue(grandpa.isDisposed)
        assertFalse(arena.getContent().hasChild(grandpa))
        // The actors list is private, so it is read by reflection; it holds 15 entries and no
        // longer holds the old grandpa.
        val actors = VillageArena::class.java.getDeclaredField("actors").apply { isAccessible = true }.get(arena) as List<*>
        assertEquals(15, actors.size)
        assertFalse(grandpa in actors)
        // Made again, but no life loop starts.
        listOf(arena.grandpa, arena.grandma, arena.dog, arena.cat, arena.pig).forEach { assertNull(it.name, it.script) }
        app.debugSwitch("Ignore actors")
        idle(1000)
        listOf(arena.grandpa, arena.grandma, arena.dog, arena.cat, arena.pig).forEach { assertNotNull(it.name, it.script) }
    }
}
