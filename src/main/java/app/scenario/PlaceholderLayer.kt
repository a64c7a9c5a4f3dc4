package app.scenario

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

/**
 * A layer of the village whose art is missing: a band of [color] over (x, y, width, height) at
 * depth [z], named [name].
 */
open class PlaceholderLayer(name: String, color: Int, z: Float, x: Float, y: Float, width: Float, height: Float, alpha: Float = 1f) :
    DisplayObject() {
    init {
        this.name = name
        this.color = color
        this.alpha = alpha
        pseudoZ = z
        hitRect = Rectangle(x, y, width, height)
    }
}
