package app.scenario

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

class GardenLayer : DisplayObject() {
    init {
        name = "garden"
        color = 0x8D6E63
        pseudoZ = 1500f
        hitRect = Rectangle(640f, 455f, 300f, 30f)
    }
}
