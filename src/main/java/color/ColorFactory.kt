package color

import kotlin.math.PI
import kotlin.math.cos

object ColorFactory {

    class Color(val rgb: FloatArray)

    /**
     * Splits 0xRRGGBB into components from 0 to 1.
     */
    fun fromInt(value: Int): Color = Color(
        floatArrayOf(
            ((value shr 16) and 0xff) / 255f,
            ((value shr 8) and 0xff) / 255f,
            (value and 0xff) / 255f
        )
    )

    /**
     * Swings from 1 at t = 0 down to 1 - amplitude at half the period and back.
     */
    fun pulse(t: Float, period: Float, amplitude: Float): Float =
        1f - amplitude * (0.5f - 0.5f * cos(2.0 * PI * t / period).toFloat())
}
