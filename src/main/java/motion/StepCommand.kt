package motion

import app.fishing.winter.GrandpaActor
import command.ActorState
import geom.Point2D
import kotlin.math.atan2
import kotlin.math.roundToInt
import kotlin.math.sqrt
import spine.SpineAnimationParams

/**
 * Walks the grandpa in his gait set's walk to a world (x, z) point, or to a navigation node with an
 * offset. A step count ends the walk after that many steps; following the path turns him to each
 * move's angle. Unless collisions are skipped, the point is kept on the walkable ground.
 */
class StepCommand(private val node: Int, private val point: Point2D) : ActorState() {
    private var stepCount = -1
    private var followPath = false
    private var skipCollision = false
    private var target = Point2D()
    private var left = 0f

    constructor(dst: Point2D) : this(-1, dst)

    fun setStepCount(value: Int) {
        stepCount = value
    }

    fun setFollowPath(value: Boolean) {
        followPath = value
    }

    fun setSkipCollision(value: Boolean) {
        skipCollision = value
    }

    override fun onStart() {
        val grandpa = host.getActor() as GrandpaActor
        target = if (node >= 0) host.nav.getPoint(node).getPosition() + point else Point2D(point)
        if (!skipCollision) {
            target = grandpa.getGrandpaContext().getArea().clamp(target)
        }
        val delta = target - grandpa.getWorldPositionXZ()
        val distance = sqrt(delta.coords[0] * delta.coords[0] + delta.coords[1] * delta.coords[1])
        left = if (stepCount >= 0) minOf(distance, stepCount * STEP_LENGTH) else distance
        if (distance == 0f) {
            finish()
            return
        }
        if (followPath) {
            val degrees = Math.toDegrees(atan2(delta.coords[1], delta.coords[0]).toDouble())
            grandpa.currentAngle = (((degrees / 45.0).roundToInt() * 45) + 360) % 360
        }
        val gaitSet = grandpa.getGaitSet()
        val clip = gaitSet?.getWalkAnimation() ?: grandpa.getWalkAnimations().getWalkAnimation(grandpa.currentAngle)
        host.animationController.play(0, SpineAnimationParams(clip, gaitSet?.isLoop() ?: true))
    }

    override fun onUpdate(dt: Float) {
        val grandpa = host.getActor() as GrandpaActor
        val speed = grandpa.getMoveSpeed() * (grandpa.getGaitSet()?.getSpeed() ?: 1f)
        val distance = minOf(speed * dt, left)
        left -= distance
        val arrived = grandpa.getMotionSolver().moveTowards(target.coords[0], target.coords[1], distance, dt)
        if (arrived || left <= 0f) finish()
    }

    override fun getName(): String = "step(${target.coords[0]}, ${target.coords[1]})"

    companion object {
        const val STEP_LENGTH = 50f
    }
}
