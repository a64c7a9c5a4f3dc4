package app.util

import util.RandomUtil

/**
 * Picks one of its values, each with the chance of its weight among the weights' sum.
 */
class WeightedChooser<T>(private val choices: Array<Pair<Float, T>>) {
    fun next(): T = RandomUtil.weighted(*choices)

    fun choose(): T = next()

    fun pick(): T = next()
}
