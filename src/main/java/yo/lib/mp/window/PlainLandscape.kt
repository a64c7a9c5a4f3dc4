package yo.lib.mp.window

import geom.Rectangle
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The landscape shown until a landscape view is attached: a sky over the ground, for the landscape
 * selected by [landscapeId].
 */
class PlainLandscape : Container() {
    var landscapeId: String? = null
    val landscapeContext = LandscapeContext()
    private val sky = DisplayObject()
    private val ground = DisplayObject()

    init {
        sky.name = "sky"
        sky.color = SKY_COLOR
        ground.name = "ground"
        ground.color = GROUND_COLOR
        addChild(sky)
        addChild(ground)
    }

    fun info(): LandscapeInfo? = LandscapeInfoCollection.getOrNull(landscapeId)

    fun setSize(width: Float, height: Float) {
        val horizon = height * HORIZON
        sky.hitRect = Rectangle(0f, 0f, width, horizon)
        ground.hitRect = Rectangle(0f, horizon, width, height - horizon)
    }

    inner class LandscapeContext {
        val mainInfo: LandscapeInfo
            get() = checkNotNull(info())
    }

    companion object {
        const val SKY_COLOR = 0x87CEEB
        const val GROUND_COLOR = 0x4CAF50
        private const val HORIZON = 0.62f
    }
}
