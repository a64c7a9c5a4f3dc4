package scripts

import app.arena.script.ScriptArenaActor
import rs.lib.mp.gl.actor.ActorScript

/**
 * Runs [script] to its end: a cancel of the owner does not reach it.
 */
class DetachedScript(private val script: ActorScript) : ScriptArenaActor("detached") {
    override fun onInit() {
        add(script)
        startActions()
    }

    override fun cancel() {
    }
}
