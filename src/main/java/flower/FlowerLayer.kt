package flower

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

class FlowerLayer : DisplayObject() {
    init {
        name = "flowers"
        color = 0xE91E63
        pseudoZ = 600f
        hitRect = Rectangle(60f, 560f, 200f, 25f)
    }
}
