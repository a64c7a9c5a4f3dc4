package sprite

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

/**
 * A still picture of the landscape, named after its texture, at [distance].
 */
class SpritePart(textureName: String, distance: Float) : DisplayObject() {
    init {
        name = textureName
        color = 0x9E9D24
        distanceMeters = distance
        pseudoZ = distance
        hitRect = Rectangle(350f, 490f, 260f, 15f)
    }
}
