/*
 * Plays the mushroom idle clip on track 0 and finishes when it completes or is disposed.
 */
package character

import command.ActorState
import rs.lib.mp.spine.SpineTrackEntry
import spine.SpineAnimationParams

/**
 * Looks around the mushroom patch once.
 */
class MushroomIdleCommand : ActorState() {
    private var entry: SpineTrackEntry? = null

    override fun onStart() {
        entry = host.animationController.play(0, SpineAnimationParams("mushrooms/idle"))
        // With a null entry onUpdate would wait forever, so the command ends here.
        if (entry == null) finish()
    }

    override fun onUpdate(dt: Float) {
        val e = entry ?: return
        if (e.isComplete() || e.isDisposed) finish()
    }

    override fun getName(): String = "mushroomIdle"
}
