package script

import kotlin.random.Random

/**
 * Walk angles in degrees, 0 to 315 in steps of 45: 0 walks right, 180 left, 90 and 270 in depth.
 */
object AnimDirections {

    enum class Mode { STRAIGHT, DIAGONAL, VERTICAL }

    enum class Side { FRONT, BACK }

    private fun norm(angle: Int): Int = ((angle % 360) + 360) % 360

    fun isCardinal(angle: Int): Boolean = norm(angle) % 90 == 0

    fun isDiagonal(angle: Int): Boolean = norm(angle) % 90 == 45

    fun isVertical(angle: Int): Boolean = norm(angle) == 90 || norm(angle) == 270

    /**
     * The horizontal half an angle walks to: 1 for the left (90 < a < 270), 2 otherwise.
     */
    fun side(angle: Int): Int = if (norm(angle) in 91..269) 1 else 2

    /**
     * One of the other seven angles, picked uniformly.
     */
    fun randomTurn(angle: Int): Int {
        val turn = (Random.nextInt(7) + 1) * 45
        return norm(angle + turn)
    }
}
