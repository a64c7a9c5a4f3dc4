package particle

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

class ParticleLayer : DisplayObject() {
    init {
        name = "particles"
        color = 0xFFFFFF
        // Weather particles fall in front of everything, so the band is a faint veil over the arena.
        alpha = 0.1f
        pseudoZ = 0f
        hitRect = Rectangle(0f, 0f, 1000f, 600f)
    }
}
