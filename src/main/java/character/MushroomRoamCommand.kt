package character

import app.fishing.winter.GrandpaActor
import command.ActorState
import spine.SpineAnimationParams

/**
 * Starts the roam: the walk clip of the grandpa's gait set becomes his base clip, looping when the
 * set says so.
 */
class MushroomRoamCommand : ActorState() {
    override fun onStart() {
        val grandpa = host.getActor() as GrandpaActor
        val gaitSet = grandpa.getGaitSet()
        if (gaitSet != null) {
            host.animationController.play(0, SpineAnimationParams(gaitSet.getWalkAnimation(), gaitSet.isLoop()))
        }
        finish()
    }

    override fun getName(): String = "mushroomRoam"
}
