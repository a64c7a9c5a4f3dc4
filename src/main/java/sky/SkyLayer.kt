package sky

import geom.Rectangle
import rs.core.task.Task
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

/**
 * A container, so things that fly in the sky can be added to it; the renderer draws containers
 * only through their children, so the sky band is a child too.
 */
class SkyLayer : Container() {
    init {
        name = "sky"
        pseudoZ = 1000000f
        val band = DisplayObject()
        band.name = "sky_band"
        band.color = 0x87CEEB
        band.hitRect = Rectangle(0f, 0f, 1000f, 372f)
        addChild(band)
    }

    /**
     * The placeholder band has no textures, so there is nothing to load.
     */
    fun loadTask(): Task? = null
}
