package app.util

import spine.ValueRange
import util.RandomUtil
import kotlin.math.PI

object MathUtil {
    fun <T> pick(items: Array<T>): T = RandomUtil.pick(items)

    fun <T> pickAny(items: Array<T>): T = RandomUtil.pick(items)

    fun randomRange(from: Float, until: Float): Float = RandomUtil.range(from, until)

    fun randomIn(range: ValueRange): Float = RandomUtil.inRange(range)

    fun lerp(a: Float, b: Float, t: Float): Float = a + (b - a) * t

    /**
     * As [lerp], along the shorter way round between angles [a] and [b] (radians).
     */
    fun lerpAngle(a: Float, b: Float, t: Float): Float {
        var d = (b - a) % TWO_PI
        if (d > PI) d -= TWO_PI
        if (d < -PI) d += TWO_PI
        return a + d * t
    }

    fun toRadians(degrees: Float): Float = degrees * (PI / 180.0).toFloat()

    /**
     * Maps [value] from [inMin]..[inMax] onto [outMin]..[outMax], clamped to the ends.
     */
    fun mapRange(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float {
        val t = ((value - inMin) / (inMax - inMin)).coerceIn(0f, 1f)
        return lerp(outMin, outMax, t)
    }

    private const val TWO_PI = (2 * PI).toFloat()
}
