package behavior

import app.arena.script.ActivityResult
import app.math.Angles
import app.village.dog.Script
import geom.Point2D
import scene.Target
import walk.RunState

/**
 * Takes the dog to [target]: straight to its x on the target's level, turned to its arrival
 * direction; then runs the target's arrival command.
 */
class TargetScript(private val target: Target) : Script("dog_target") {
    private var exclusive = false

    /**
     * An exclusive walk refuses every activity until it ends.
     */
    fun setExclusive(value: Boolean) {
        exclusive = value
    }

    override fun acceptActivity(activityId: String): ActivityResult {
        return if (exclusive) ActivityResult.REJECT else ActivityResult.PASS
    }

    override fun build() {
        val dog = myActor
        val placeId = target.getPlaceId() ?: dog.getPlaceId()
        val x = target.resolveX(getArea().getX(placeId))
        if (!x.isNaN()) {
            val run = RunState(Point2D(x, placeId.z))
            run.setPrecise(true)
            add(run)
            addCallback { dog.setPlaceId(placeId) }
        }
        val bench = target as? BenchTarget
        var direction = target.getArrivalDirection()
        if (bench != null && bench.isFacingAway() && direction != 0) {
            direction = Angles.flip(direction)
        }
        if (direction != 0) {
            addCallback { setDirection(direction) }
        }
        if (bench != null && bench.isSitting()) {
            addPlay("sit/start")
        }
        target.createArrivalTask()?.let { add(it) }
        startActions()
    }
}
