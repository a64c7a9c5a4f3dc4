package motion

import geom.Point3D
import rs.lib.mp.gl.actor.Actor
import kotlin.math.sqrt

/**
 * Moves an actor over the ground (world x, z) toward a point, turning it to face the way it goes.
 * [getVelocity] is the velocity of the last move, in world units per second.
 */
class MotionSolver(private val actor: Actor) {
    private var velocity = Point3D(0f, 0f, 0f)

    fun getVelocity(): Point3D = velocity

    fun setVelocity(value: Point3D) {
        velocity = value
    }

    /**
     * Moves up to [distance] world units toward (x, z) over [dt] seconds and returns true once the
     * actor is there.
     */
    fun moveTowards(x: Float, z: Float, distance: Float, dt: Float): Boolean {
        val dx = x - actor.getWorldX()
        val dz = z - actor.getWorldZ()
        val length = sqrt(dx * dx + dz * dz)
        if (dx != 0f) {
            actor.setDirection(if (dx > 0f) Actor.DIRECTION_RIGHT else Actor.DIRECTION_LEFT)
        }
        val step = if (length <= distance) length else distance
        val v = velocity.getValues()
        if (length > 0f && dt > 0f) {
            v[0] = dx / length * step / dt
            v[1] = 0f
            v[2] = dz / length * step / dt
        } else {
            v.fill(0f)
        }
        if (length <= distance) {
            actor.setWorldX(x)
            actor.setWorldZ(z)
            v.fill(0f)
            return true
        }
        actor.setWorldX(actor.getWorldX() + dx / length * step)
        actor.setWorldZ(actor.getWorldZ() + dz / length * step)
        return false
    }
}
