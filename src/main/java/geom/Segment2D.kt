package geom

import kotlin.math.sqrt

/**
 * A directed segment from [start] to [end]; [Geometry2D.isOnSegment] tells its inner (right-hand)
 * side.
 */
class Segment2D(start: Point2D, end: Point2D) {
    private var a = Point2D(start)
    private var b = Point2D(end)

    fun start(): Point2D = a

    fun end(): Point2D = b

    fun vector(): Point2D = b.sub(a)

    fun length(): Float {
        val v = vector().coords
        return sqrt(v[0] * v[0] + v[1] * v[1])
    }

    fun copy(): Segment2D = Segment2D(a, b)

    /**
     * Moves the end by [distance] along the segment; a negative distance shortens it.
     */
    fun extend(distance: Float) {
        val len = length()
        if (len == 0f) return
        b = b.plus(vector().times(distance / len))
    }

    /**
     * Keeps the start and scales the vector by [factor].
     */
    fun scale(factor: Float) {
        b = a.plus(vector().times(factor))
    }

    fun reverse() {
        val t = a
        a = b
        b = t
    }

    /**
     * The factor along this segment (0 at start, 1 at end) where it meets the line through
     * [other] on the way ahead, or null when the line is parallel or lies behind the start.
     */
    fun intersectionWith(other: Segment2D): Float? {
        val d = vector().coords
        val e = other.vector().coords
        val denom = d[0] * e[1] - d[1] * e[0]
        if (denom == 0f) return null
        val w = other.a.sub(a).coords
        val factor = (w[0] * e[1] - w[1] * e[0]) / denom
        return if (factor < 0f) null else factor
    }

    override fun toString(): String = "[${a.coords[0]}, ${a.coords[1]}] -> [${b.coords[0]}, ${b.coords[1]}]"
}
