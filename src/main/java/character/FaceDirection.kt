package character

import command.ActorState
import rs.lib.mp.spine.SpineTrackEntry
import spine.SpineAnimationParams

/**
 * Turns the actor to [direction] (1 left, 2 right), or the other way round when no direction is
 * given. A smooth turn plays the actor's turn clip first.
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
        target = direction ?: if (current == 1) 2 else 1
        if (!smooth || target == current) {
            turn()
            return
        }
        entry = host.animationController.play(0, SpineAnimationParams(host.getArenaActor().getAnimationName("turn")))
        if (entry == null) turn()
    }

    override fun onUpdate(dt: Float) {
        val e = entry ?: return
        if (e.isComplete() || e.isDisposed) turn()
    }

    private fun turn() {
        host.setDirection(target)
        finish()
    }

    override fun getName(): String = "face($direction)"
}
