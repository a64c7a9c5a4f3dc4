/*
 * Checks ScriptArenaActor's command queue on the village pig. Commands run in order, and a
 * follow-up added by a command runs right after it. FinishState ends the script before any later
 * command. cancel still runs the completion callback but skips delay callbacks. Each test gets a
 * fresh log because JUnit makes a new instance per test.
 */
package app.arena.script

import app.main.idle
import app.main.village
import command.CallbackCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScriptQueueTest {
    private val log = ArrayList<String>()

    private fun pig(): ArenaActor = village().pig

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
        // After one second nothing has been logged yet, not even the 300 ms delay's callback.
        assertEquals(emptyList<String>(), log)
        idle(2000)
        // "never" is absent because FinishState ends the queue first, and "done" comes last.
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
        // Cancelling at 200 ms, inside the 500 ms delay, leaves only the completion callback.
        assertEquals(listOf("done"), log)
    }
}
