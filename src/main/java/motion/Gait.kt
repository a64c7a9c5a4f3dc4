package motion

import command.ActorState
import rs.lib.mp.spine.SpineTrackEntry
import spine.ValueRange

/**
 * A way of walking: its clips live under [getPath], its speed lies between the min and max speed
 * (or in the speed range).
 */
class Gait(val name: String) {
    private var blendTime = 0f
    private var minSpeed: ValueRange? = null
    private var maxSpeed: ValueRange? = null
    private var speedRange: ValueRange? = null
    private var stepRange: ValueRange? = null
    private var path: String = name
    private var weight = 1f
    private var timeScale = 1f
    private var strict = false
    private var trackFactory: ((ActorState) -> Listener)? = null

    fun setBlendTime(value: Float) {
        blendTime = value
    }

    fun setMinSpeed(value: ValueRange) {
        minSpeed = value
    }

    fun setMaxSpeed(value: ValueRange) {
        maxSpeed = value
    }

    fun setSpeedRange(value: ValueRange) {
        speedRange = value
    }

    fun setStepRange(value: ValueRange) {
        stepRange = value
    }

    fun setPath(value: String) {
        path = value
    }

    fun getPath(): String = path

    fun setWeight(value: Float) {
        weight = value
    }

    fun getWeight(): Float = weight

    fun setTimeScale(value: Float) {
        timeScale = value
    }

    fun getTimeScale(): Float = timeScale

    fun setStrict(value: Boolean) {
        strict = value
    }

    fun setTrackFactory(factory: (ActorState) -> Listener) {
        trackFactory = factory
    }

    /**
     * World units a second: the middle of the speed range, or of min and max speed; NaN when the
     * gait sets no speed and the actor's own walk speed applies.
     */
    fun getSpeed(): Float {
        speedRange?.let { return (it.min + it.max) / 2f }
        val min = minSpeed
        val max = maxSpeed
        if (min != null && max != null) return (min.min + max.max) / 2f
        return min?.min ?: max?.max ?: Float.NaN
    }

    open class Listener {
        open fun playBipedIdle() {
        }

        open fun startDefaultWalkTrack(entry: SpineTrackEntry, track: Int) {
        }
    }
}
