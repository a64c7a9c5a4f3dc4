package character

import geom.Point2D

/**
 * An actor that walks the mushroom patch by angles (0 right, 180 left, 90 and 270 in depth).
 */
interface MushroomActor {
    var currentAngle: Int

    fun currentAngleName(): String

    /**
     * The world (x, z) move of [length] units at [angle].
     */
    fun deltaForAngle(angle: Int, length: Float): Point2D

    fun getPose(): Pose

    fun getWorldPositionXZ(): Point2D

    fun getWorldX(): Float

    fun getWorldZ(): Float

    class Directions(private val vertical: Boolean) {
        fun allowsVertical(): Boolean = vertical
    }

    class Pose(private val directions: Directions) {
        fun getDirections(): Directions = directions
    }
}
