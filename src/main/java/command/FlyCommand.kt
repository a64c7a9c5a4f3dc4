package command

import app.math.Angles
import geom.Point3D
import spine.SpineAnimationParams

/**
 * Flies the actor in a straight line: each axis moves by its [setDestination] component times
 * [speed] world units per millisecond, while the clip [pickName] gives loops. It finishes once the
 * actor is past the screen edge it faces.
 */
abstract class FlyCommand(private val speed: Float) : ActorState() {
    private var velocity = Point3D(0f, 0f, 0f)

    abstract fun pickName(): String

    fun setDestination(value: Point3D) {
        velocity = value
    }

    override fun onStart() {
        host.animationController.play(0, SpineAnimationParams(pickName(), true, false, false, 0f, 0f))
    }

    override fun onUpdate(dt: Float) {
        val actor = host.getArenaActor()
        val v = velocity.getValues()
        val step = speed * dt * 1000f
        actor.setWorldX(actor.getWorldX() + v[0] * step)
        actor.setWorldY(actor.getWorldY() + v[1] * step)
        actor.setWorldZ(actor.getWorldZ() + v[2] * step)
        val heading = actor.getDirection()
        if ((actor.getWorldX() - actor.edgeX(heading)) * Angles.sign(heading) >= 0f) {
            finish()
        }
    }

    override fun getName(): String = "fly"
}
