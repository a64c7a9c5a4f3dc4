/*
 * Plays the out clip of the grandpa's home transition on track 0 and finishes once it completes or
 * is disposed. It also ends at once when there is no transition or no entry. The host's actor must
 * be a GrandpaActor, or the cast throws.
 */
package character

import app.fishing.winter.GrandpaActor
import command.ActorState
import rs.lib.mp.spine.SpineTrackEntry
import spine.SpineAnimationParams

/**
 * Walks out of the house with the grandpa's home transition; without one it ends at once.
 */
class MushroomWalkCommand : ActorState() {
    private var entry: SpineTrackEntry? = null

    override fun onStart() {
        val transition = (host.getActor() as GrandpaActor).getHomeTransition()
        if (transition == null) {
            finish()
            return
        }
        // The actor is made visible only when a transition exists, and without one its visibility
        // stays as it was.
        host.getActor().isVisible = true
        entry = host.animationController.play(0, SpineAnimationParams(transition.outAnimation))
        if (entry == null) finish()
    }

    override fun onUpdate(dt: Float) {
        val e = entry ?: return
        if (e.isComplete() || e.isDisposed) finish()
    }

    override fun getName(): String = "mushroomWalk"
}
