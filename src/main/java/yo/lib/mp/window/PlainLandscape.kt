package yo.lib.mp.window

import app.scenario.VillageLandscape
import geom.Rectangle
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The landscape selected by [landscapeId]: a sky over the ground, with the attached landscape
 * [view] drawn over them.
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

    var view: VillageLandscape? = null
        private set

    fun attachView(view: VillageLandscape) {
        this.view = view
        addChild(view)
    }

    fun info(): LandscapeInfo? = LandscapeInfoCollection.getOrNull(landscapeId)

    fun setSize(width: Float, height: Float) {
        val horizon = height * HORIZON
        sky.hitRect = Rectangle(0f, 0f, width, horizon)
        ground.hitRect = Rectangle(0f, horizon, width, height - horizon)
        view?.setSize(width, height)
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
