package color

import geom.ColorStop

/**
 * A transform is 8 floats: [0..3] multiply red, green, blue, alpha; [4..7] are added to them
 * afterwards (DisplayObject.color and multColor fill it so).
 */
object ColorTransform {

    fun create(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    fun copy(src: FloatArray): FloatArray = src.copyOf()

    fun copy(src: FloatArray, dst: FloatArray?) {
        src.copyInto(checkNotNull(dst))
    }

    /**
     * Makes [child] follow [parent].
     */
    fun link(parent: FloatArray, child: FloatArray) {
        copy(parent, child)
    }

    /**
     * Lights the colours by [color] (0xRRGGBB): each channel is multiplied by the light's, alpha
     * is kept.
     */
    fun setLight(m: FloatArray, color: Int) {
        val rgb = ColorFactory.fromInt(color).rgb
        m[0] = rgb[0]
        m[1] = rgb[1]
        m[2] = rgb[2]
        m[4] = 0f
        m[5] = 0f
        m[6] = 0f
    }

    /**
     * [ct] tinted by [color]: its multipliers times the colour's channels and alpha.
     */
    fun combine(ct: FloatArray, color: ColorStop): FloatArray {
        val result = ct.copyOf()
        for (i in 0..3) result[i] *= color.values[i]
        return result
    }
}
