package landscape

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Texture

/**
 * The landscape on the stage: a container sized to the viewport whose [getContainer] holds the
 * arena's content, projected by [getProjector].
 */
open class LandscapeView : Container() {
    val context = LandscapeContext { getWeather() }

    private val renderer = Renderer(this)
    private val projector = Projector()
    private val container = Container()
    private val ropeTexture = Texture("rope")
    private var viewportWidth = 0f
    private var viewportHeight = 0f
    private var hideTime = 0L

    var assetsPath = "landscape"

    init {
        addChild(container)
    }

    fun getRenderer(): Renderer = renderer

    /**
     * What loads the landscape's textures.
     */
    fun getLoader(): Renderer = renderer

    fun getRopeTexture(): Texture = ropeTexture

    fun getProjector(): Projector = projector

    fun getContainer(): Container = container

    fun getViewportWidth(): Float = viewportWidth

    fun getViewportHeight(): Float = viewportHeight

    /**
     * The horizon sits at HORIZON of the height, the projection centre in the middle.
     */
    fun setViewportSize(width: Float, height: Float) {
        if (viewportWidth == width && viewportHeight == height) return
        viewportWidth = width
        viewportHeight = height
        projector.centerX = width / 2f
        projector.horizonY = height * HORIZON
        context.sizeChanged()
    }

    /**
     * When the landscape last left the stage, 0 (unset for TimeUtils) while it has not.
     */
    fun getHideTime(): Long = hideTime

    override fun doStageRemoved() {
        hideTime = System.currentTimeMillis()
        super.doStageRemoved()
    }

    private val model = LandscapeModel()

    /**
     * The view of this landscape is the landscape itself.
     */
    fun getView(): LandscapeView = this

    fun getModel(): LandscapeModel = model

    fun getWeather(): LandscapeWeather = model.getWeather()

    companion object {
        const val HORIZON = 0.62f
    }
}
