package walk

import command.ActorState
import rs.lib.mp.spine.SpineTrackEntry

/**
 * Plays the actor's idle clip, looping, and finishes after its first pass.
 */
class IdleState : ActorState() {
    private var entry: SpineTrackEntry? = null

    override fun onStart() {
        entry = host.animationController.play(0, RunState.clipParams(RunState.idleClip(getOwner()), true))
        if (entry == null) finish()
    }

    override fun onUpdate(dt: Float) {
        val e = entry ?: return
        if (e.isDisposed || e.getTrackTime() >= e.getTrackDuration()) {
            finish()
        }
    }

    override fun getName(): String = "idle"
}
