package tree

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

class TreeLayer : DisplayObject() {
    init {
        name = "trees"
        color = 0x2E7D32
        pseudoZ = 2500f
        hitRect = Rectangle(20f, 200f, 300f, 232f)
    }
}
