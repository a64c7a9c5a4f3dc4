package village.cat

import android.content.Intent
import app.arena.script.ActivityResult
import app.arena.script.ScriptArenaActor
import app.main.AppStart
import app.main.idle
import app.scenario.VillageArena
import interactions.InteractionGrandpaDogPlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class CatDogTest {
    private fun startArena(): Pair<AppStart, VillageArena> {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).setAction(Intent.ACTION_MAIN)
        val app = AppStart(intent, 6000)
        return app to app.fragment.win.screen.stage.scene.landscape.view!!.arena
    }

    @Test
    fun catSwingsOnTheSwing() {
        val (app, arena) = startArena()
        assertTrue(app.fragment.win.screen.stage.scene.landscape.view!!.runScenario("cat/swings"))
        idle(3000)
        val swing = arena.swingPlace.swing
        assertSame(arena.cat, arena.swingPlace.owner)
        assertTrue(swing.hasChild(arena.cat))
        assertTrue(swing.getTrackEntry(0)!!.getAnimationName().startsWith("swings/cat/"))
    }

    @Test
    fun dogAcceptsPlayOnlyWhenFree() {
        val (_, arena) = startArena()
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
