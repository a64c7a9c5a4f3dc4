package character

import app.arena.script.ArenaActor
import app.math.Angles
import command.ActorState
import rs.lib.mp.spine.SpineTrackEntry
import walk.RunState

/**
 * Turns the actor to [direction] (1 left, 2 right), or the other way round when no direction is
 * given. A smooth turn is the actor's turn in progress: its turn clip plays as the transition into the
 * idle clip.
 */
class FaceDirection(private val direction: Int? = null) : ActorState() {
    private var smooth = false
    private var target = 0
    private var entry: SpineTrackEntry? = null

    fun setSmooth(value: Boolean) {
        smooth = value
    }

    override fun onStart() {
        val current = host.getDirection()
        target = direction ?: Angles.flip(current)
        if (!smooth || target == current) {
            turn()
            return
        }
        val actor = host.getArenaActor()
        actor.setTurnInfo(ArenaActor.TurnInfo(actor.getAnimationName("turn")))
        entry = host.runTransitionAnimations(actor.getTrackEntry(0)?.getAnimationName() ?: "", RunState.idleClip(actor), true)
        if (entry == null) turn()
    }

    override fun onUpdate(dt: Float) {
        val e = entry ?: return
        if (e.isComplete() || e.isDisposed) turn()
    }

    private fun turn() {
        host.getArenaActor().setTurnInfo(null)
        host.setDirection(target)
        finish()
    }

    override fun getName(): String = "face($direction)"
}
