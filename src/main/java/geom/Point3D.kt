/*
 * Holds three float coordinates; toVector returns a new point with the same values.
 */
package geom

class Point3D(x: Float, y: Float, z: Float) {

    private val values = floatArrayOf(x, y, z)

    fun getValues(): FloatArray = values

    fun toVector(): Point3D = Point3D(values[0], values[1], values[2])

    fun getData(): FloatArray = values
}
