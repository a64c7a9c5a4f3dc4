/*
 * Listens on its arena actor's event dispatcher for the appear event and finishes on the first
 * event whose actor is not this script; finishing removes the listener. setup must come after the
 * actor is set, or getActor throws.
 */
package runner

import app.arena.script.ArenaActor
import app.arena.script.ArenaEventDispatcher
import app.fishing.winter.ScriptRunner
import rs.lib.mp.gl.actor.ActorScript

/**
 * Waits until another script appears in its actor's arena.
 */
class WaitForEvent : ActorScript(null) {
    private var dispatcher: ArenaEventDispatcher? = null
    private val listener = ArenaEventDispatcher.Listener<ArenaEventDispatcher.Event> { event ->
        if (event.actor !== this) finish()
    }

    fun setActor(runner: ScriptRunner) {
        setActor(runner.getActor())
    }

    fun setup() {
        val d = (getActor() as ArenaActor).getEventDispatcher()
        d.addListener(EVENT, listener)
        dispatcher = d
    }

    override fun doFinish() {
        dispatcher?.removeListener(listener)
        super.doFinish()
    }

    companion object {
        const val EVENT = "appear"
    }
}
