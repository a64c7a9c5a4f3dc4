package shadow

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

class ShadowLayer : DisplayObject() {
    init {
        name = "shadows"
        color = 0x33691E
        pseudoZ = 1221f
        hitRect = Rectangle(360f, 495f, 240f, 12f)
    }
}
