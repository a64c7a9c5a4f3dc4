package actor

import geom.Point2D

/**
 * A value a gait config keys on the skeleton: a length or an (x, y) offset.
 */
class SpineValue private constructor(private val value: Float, private val point: Point2D?) {
    constructor(value: Float) : this(value, null)

    constructor(point: Point2D) : this(0f, point)

    fun getValue(): Float = value

    fun getPoint(): Point2D = point ?: Point2D(value, 0f)
}
