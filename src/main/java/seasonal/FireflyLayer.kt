package seasonal

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

class FireflyLayer : DisplayObject() {
    init {
        name = "fireflies"
        color = 0xCCFF90
        pseudoZ = 300f
        hitRect = Rectangle(150f, 400f, 120f, 60f)
    }
}
