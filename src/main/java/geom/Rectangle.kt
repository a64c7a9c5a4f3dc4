/*
 * Holds an axis-aligned box whose contains test includes x and y but excludes x + width and y +
 * height.
 */
package geom

class Rectangle(var x: Float, var y: Float, var width: Float, var height: Float) {

    val area: Float
        get() = width * height

    fun getCenterX(): Float = x + width / 2f

    fun contains(x: Float, y: Float): Boolean =
        x >= this.x && x < this.x + width && y >= this.y && y < this.y + height
}
