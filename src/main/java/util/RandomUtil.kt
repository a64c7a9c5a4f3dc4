package util

import spine.ValueRange
import kotlin.random.Random

/**
 * Random picks: uniform from an array or list, weighted from (weight, value) pairs, and numbers in
 * a range.
 */
object RandomUtil {
    fun <T> pick(items: Array<T>): T = items[Random.nextInt(items.size)]

    fun <T> pick(items: List<T>): T = items[Random.nextInt(items.size)]

    fun <T> pickFrom(items: Array<T>): T = pick(items)

    fun <T> choose(items: Array<T>): T = pick(items)

    /**
     * One value, each with the chance of its weight among the weights' sum.
     */
    fun <T> pick(vararg choices: Pair<Float, T>): T = weighted(*choices)

    fun <T> weighted(vararg choices: Pair<Float, T>): T {
        val total = choices.sumOf { it.first.toDouble() }.toFloat()
        var r = Random.nextFloat() * total
        for (choice in choices) {
            r -= choice.first
            if (r < 0f) return choice.second
        }
        return choices.last().second
    }

    /**
     * A float in [from, until).
     */
    fun range(from: Float, until: Float): Float = from + Random.nextFloat() * (until - from)

    fun inRange(r: ValueRange): Float = range(r.min, r.max)

    /**
     * A whole number from [from] to [to], both included, as a float.
     */
    fun quantized(from: Float, to: Float): Float = Random.nextInt(from.toInt(), to.toInt() + 1).toFloat()

    /**
     * A long in [from, until).
     */
    fun nextLong(from: Long, until: Long): Long = Random.nextLong(from, until)
}
