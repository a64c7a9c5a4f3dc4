package spine

import kotlin.random.Random

/**
 * A value picked between [min] and [max]; one value makes a fixed range.
 */
class ValueRange(var min: Float, var max: Float) {
    constructor(value: Float) : this(value, value)

    // The range as a span of x (the dog's walk range, DogBenchScript)
    fun getStart(): Float = min

    fun setStart(value: Float) {
        min = value
    }

    fun getEnd(): Float = max

    fun setEnd(value: Float) {
        max = value
    }

    // The range as the part of x an actor may use (app.scenario.ScenarioScene)
    val center: Float
        get() = (min + max) / 2f

    /**
     * Widens the range by [by] at each end; a negative value narrows it.
     */
    fun grow(by: Float) {
        min -= by
        max += by
    }

    // A value of the range (PigSputnikScene's limits)
    fun value(): Float = if (min == max) min else min + Random.nextFloat() * (max - min)
}
