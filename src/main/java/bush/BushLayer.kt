package bush

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

class BushLayer : DisplayObject() {
    init {
        name = "bushes"
        color = 0x558B2F
        pseudoZ = 500f
        hitRect = Rectangle(700f, 555f, 220f, 45f)
    }
}
