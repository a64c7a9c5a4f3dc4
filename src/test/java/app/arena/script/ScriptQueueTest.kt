package app.arena.script

import android.content.Intent
import app.main.AppStart
import app.main.idle
import command.CallbackCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class ScriptQueueTest {
    private val log = ArrayList<String>()

    private fun pig(): ArenaActor {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).setAction(Intent.ACTION_MAIN)
        return AppStart(intent, 6000).fragment.win.screen.stage.scene.landscape.view!!.arena.pig
    }

    private fun scene(id: String, build: ScriptArenaActor.() -> Unit) = object : ScriptArenaActor(id) {
        override fun onInit() = build()
    }

    @Test
    fun commandsRunInOrderUntilFinish() {
        val pig = pig()
        val s = scene("order") {
            addPlay("a")
            addDelayWithCallback(300) { log += "delay" }
            add(CallbackCommand { log += "cb" }) { add(CallbackCommand { log += "inserted" }) }
            add(FinishState())
            add(CallbackCommand { log += "never" })
        }
        pig.runScript(s) { log += "done" }
        idle(1000)
        assertEquals(emptyList<String>(), log)
        idle(2000)
        assertEquals(listOf("delay", "cb", "inserted", "done"), log)
        assertTrue(s.isFinished)
    }

    @Test
    fun cancelPlaysTheQueueOutAndSkipsDelayCallbacks() {
        val pig = pig()
        val s = scene("cancel") {
            addDelayWithCallback(500) { log += "delay" }
            addPlay("b")
        }
        pig.runScript(s) { log += "done" }
        idle(200)
        s.cancel()
        idle(3000)
        assertEquals(listOf("done"), log)
    }

    @Test
    fun subScriptEndsItsOwnerOnlyWhenTheActorAsks() {
        val pig = pig()
        pig.setFinishWithSubScript(true)
        val child = scene("child") { addDelay(200); add(FinishState()) }
        val s = scene("owner") {
            add(child) { log += "child" }
            addPlay("c")
        }
        pig.runScript(s) { log += "done" }
        idle(1000)
        assertEquals(listOf("child", "done"), log)
    }
}
