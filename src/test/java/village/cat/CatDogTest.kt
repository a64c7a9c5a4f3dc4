package village.cat

import app.arena.script.ActivityResult
import app.arena.script.ScriptArenaActor
import app.main.AppStart
import app.main.idle
import app.main.village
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
        val app = AppStart(idleMs = 6000)
        val arena = app.arena
        assertTrue(app.fragment.win.screen.stage.scene.landscape.view!!.runScenario("cat/swings"))
        idle(3000)
        val swing = arena.swingPlace.swing
        assertSame(arena.cat, arena.swingPlace.owner)
        assertTrue(swing.hasChild(arena.cat))
        assertTrue(swing.getTrackEntry(0)!!.getAnimationName().startsWith("swings/cat/"))
    }

    @Test
    fun dogAcceptsPlayOnlyWhenFree() {
        val arena = village()
        val dog = arena.dog
        val life = dog.script as ScriptArenaActor
        assertEquals(ActivityResult.PASS, life.findActivity("unknown"))
        dog.setActivity("busy")
        assertEquals(ActivityResult.REJECT, life.findActivity("play_dog_stick"))
        dog.setActivity(null)
        arena.grandpa.setInteraction(InteractionGrandpaDogPlay(arena.grandpa, dog, "play_dog_stick"))
        assertEquals(ActivityResult.ACCEPT, life.findActivity("play_dog_stick"))
        assertEquals("play_dog_stick", dog.getActivity())
    }
}
