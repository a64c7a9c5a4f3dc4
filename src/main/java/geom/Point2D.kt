/*
 * Holds a mutable 2D point in a float array, with arithmetic that always returns a new point. All
 * the array accessors except toArray hand out the same coords array, so writing through any of
 * them moves the point.
 */
package geom

import kotlin.math.cos
import kotlin.math.sin

/**
 * Arithmetic returns a new point; only [coords] is changed in place.
 */
class Point2D(x: Float, y: Float) {

    /**
     * Index 0 is x and index 1 is y; sub, plus and the other operators read this array directly.
     */
    @JvmField
    val coords = floatArrayOf(x, y)

    constructor() : this(0f, 0f)

    constructor(v: Float) : this(v, v)

    constructor(source: Point2D) : this(source.coords[0], source.coords[1])

    fun coords(): FloatArray = coords

    fun getCoords(): FloatArray = coords

    fun getValues(): FloatArray = coords

    fun values(): FloatArray = coords

    fun getData(): FloatArray = coords

    /**
     * This is the only accessor that returns a copy, so changes to the result leave the point
     * alone.
     */
    fun toArray(): FloatArray = coords.copyOf()

    fun sub(p: Point2D): Point2D = Point2D(coords[0] - p.coords[0], coords[1] - p.coords[1])

    operator fun minus(p: Point2D): Point2D = sub(p)

    operator fun plus(p: Point2D): Point2D = Point2D(coords[0] + p.coords[0], coords[1] + p.coords[1])

    operator fun times(f: Float): Point2D = Point2D(coords[0] * f, coords[1] * f)

    operator fun div(f: Float): Point2D = Point2D(coords[0] / f, coords[1] / f)

    /**
     * Turns by [rad] the same way DisplayObject.rotation does.
     */
    fun rotate(rad: Float): Point2D {
        // For example, rotating (1, 0) by PI/2 gives about (0, 1).
        val c = cos(rad)
        val s = sin(rad)
        return Point2D(coords[0] * c - coords[1] * s, coords[0] * s + coords[1] * c)
    }
}
