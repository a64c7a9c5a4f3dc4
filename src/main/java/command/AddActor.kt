package command

import rs.lib.mp.gl.actor.ActorScript

/**
 * Keeps the scene going while [script] drives another actor: finishes once that script has.
 */
class AddActor(private val script: ActorScript) : ActorState() {
    override fun onUpdate(dt: Float) {
        if (script.isFinished) {
            finish()
        }
    }

    override fun getName(): String = "addActor"
}
