package smoke

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

class SmokeLayer : DisplayObject() {
    init {
        name = "smoke"
        color = 0xBDBDBD
        pseudoZ = 1219f
        hitRect = Rectangle(540f, 220f, 30f, 80f)
    }
}
