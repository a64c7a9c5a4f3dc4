package geom

/**
 * An RGBA colour, components 0..1.
 */
class ColorStop(r: Float, g: Float, b: Float, a: Float) {
    val values = floatArrayOf(r, g, b, a)
}
