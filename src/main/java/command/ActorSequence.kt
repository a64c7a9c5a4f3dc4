package command

import app.arena.script.ScriptArenaActor
import geom.Point2D
import geom.Point3D
import spine.actor.SpineActor

/**
 * The movement of a script's actor: [getVector] is the actor's velocity (world units per second),
 * which the walk commands set.
 */
class ActorSequence(private val script: ScriptArenaActor) {
    fun getVector(): Point3D = script.getArenaActor().getMotionSolver().getVelocity()

    // For the winter scenes (walkActor()): steering by velocity.
    private var inertiaMode = SpineActor.InertiaMode.DEFAULT

    fun setInertiaMode(value: SpineActor.InertiaMode) {
        inertiaMode = value
    }

    /**
     * How fast the velocity follows its target, per second.
     */
    fun acceleration(): Float = ACCELERATION

    /**
     * Brings the ground velocity (x, z) toward [target] at [factor] per second, at once without
     * inertia, and moves the actor by it over [dt] seconds.
     */
    fun accelerateTo(target: Point2D, factor: Float, dt: Float) {
        val v = getVector().getValues()
        val k = if (inertiaMode == SpineActor.InertiaMode.NO_INERTIA) 1f else (factor * dt).coerceAtMost(1f)
        v[0] += (target.coords[0] - v[0]) * k
        v[2] += (target.coords[1] - v[2]) * k
        val actor = script.getActor()
        actor.setWorldX(actor.getWorldX() + v[0] * dt)
        actor.setWorldZ(actor.getWorldZ() + v[2] * dt)
    }

    fun stop() {
        getVector().getValues().fill(0f)
    }

    companion object {
        const val ACCELERATION = 3f
    }
}
