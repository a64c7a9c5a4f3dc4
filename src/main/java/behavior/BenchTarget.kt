package behavior

import app.village.VillageLevel
import scene.Target
import kotlin.random.Random

/**
 * A spot on the bench, wanted while [isWanted]; its x lies in the x range, as offsets from the
 * bench.
 */
abstract class BenchTarget(landmarkId: VillageLevel.Id) : Target(Float.NaN, landmarkId) {
    private var priority = 0
    private var speed = 0f
    private var xRange = arrayOf(0f, 0f)
    private var steps: Array<Target.Step> = emptyArray()
    private var facingAway = false
    private var sitting = false

    fun setPriority(value: Int) {
        priority = value
    }

    fun setSpeed(value: Float) {
        speed = value
    }

    fun setXRange(value: Array<Float>) {
        xRange = value
    }

    fun setSteps(value: Array<Target.Step>) {
        steps = value
    }

    fun setFacingAway(value: Boolean) {
        facingAway = value
    }

    /**
     * A dog facing away sits with its back to the arrival direction.
     */
    fun isFacingAway(): Boolean = facingAway

    fun setSitting(value: Boolean) {
        sitting = value
    }

    fun isSitting(): Boolean = sitting

    abstract fun isWanted(): Boolean

    override fun isAvailable(): Boolean = isWanted()

    override fun resolveX(placeX: Float): Float = placeX + xRange[0] + Random.nextFloat() * (xRange[1] - xRange[0])
}
