package motion

import command.ActorState

/**
 * Switches the actor's gait, "walk" or "run", for the moves queued after it.
 */
class WalkState(private val gait: String) : ActorState() {
    override fun onStart() {
        host.getArenaActor().setGait(gait)
        finish()
    }

    override fun getName(): String = "gait($gait)"
}
