package fence

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

class FenceLayer : DisplayObject() {
    init {
        name = "fence"
        color = 0xA1887F
        pseudoZ = 800f
        hitRect = Rectangle(0f, 540f, 1000f, 25f)
    }
}
