package app.scenario

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

class CloudLayer : DisplayObject() {
    init {
        name = "clouds"
        color = 0xF5F5F5
        pseudoZ = 500000f
        hitRect = Rectangle(80f, 40f, 840f, 90f)
    }
}
