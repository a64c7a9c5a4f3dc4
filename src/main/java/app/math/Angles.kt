package app.math

import kotlin.random.Random

/**
 * Facing directions and screen sides: 1 is left, 2 is right.
 */
object Angles {
    const val LEFT = 1
    const val RIGHT = 2

    /**
     * -1 for left, 1 for right.
     */
    fun sign(direction: Int): Float = if (direction == LEFT) -1f else 1f

    fun dirX(direction: Int): Float = sign(direction)

    fun random(): Int = if (Random.nextBoolean()) LEFT else RIGHT

    fun randomDirection(): Int = random()

    fun flip(direction: Int): Int = if (direction == LEFT) RIGHT else LEFT

    fun opposite(direction: Int): Int = flip(direction)

    /**
     * The screen side an actor facing [direction] comes in from: the one behind it.
     */
    fun side(direction: Int): Int = flip(direction)

    /**
     * The direction of an actor coming in from [side]: away from that side.
     */
    fun directionOf(side: Int): Int = flip(side)

    fun sideName(side: Int): String = if (side == LEFT) "left" else "right"
}
