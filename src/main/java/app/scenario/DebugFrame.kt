package app.scenario

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

/**
 * Marks the bounds of the arena space, as a faint veil so the scene stays visible through it.
 */
class DebugFrame : DisplayObject() {
    init {
        name = "debug_frame"
        color = 0xFF00FF
        alpha = 0.2f
        pseudoZ = 0f
        hitRect = Rectangle(0f, 0f, 1000f, 600f)
    }
}
