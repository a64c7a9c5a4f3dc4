/*
 * Moves the owning actor along x toward a fixed target each frame at walk or run speed. It plays a
 * looping clip and finishes when the actor arrives.
 */
package app.motion

import command.ActorState
import rs.lib.mp.gl.actor.Actor
import spine.SpineAnimationParams
import kotlin.math.abs

/**
 * Walks (or runs) the actor along x to [targetX] with the walk clip, or [clip] when given.
 */
class CowWalkTrack(private val targetX: Float, private val clip: String? = null) : ActorState() {
    private var running = false

    /**
     * This must be set before start to affect the clip choice; speed is read on every update.
     */
    fun setRunning(value: Boolean) {
        running = value
    }

    override fun onStart() {
        val actor = getOwner()
        // Facing is set once, from the side the target is on; an equal x faces right.
        actor.direction = if (targetX < actor.worldX) Actor.DIRECTION_LEFT else Actor.DIRECTION_RIGHT
        val name = clip ?: if (running) "run" else "walk"
        host.animationController.play(0, SpineAnimationParams(name, true, false, false, 0.2f, 0f))
    }

    override fun onUpdate(dt: Float) {
        val actor = getOwner()
        val step = (if (running) actor.runSpeed else actor.walkSpeed) * dt
        val dx = targetX - actor.worldX
        // Snaps to the target when the remaining distance fits in one step, so the actor never
        // overshoots. For example, walkSpeed 100 and dt 0.05 give a step of 5, so with dx 3 the
        // actor lands on the target.
        if (abs(dx) <= step) {
            actor.worldX = targetX
            finish()
        } else {
            actor.worldX += if (dx < 0) -step else step
        }
    }
}
