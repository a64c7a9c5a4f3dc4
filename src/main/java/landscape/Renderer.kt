package landscape

/**
 * What scripts reach of the landscape's renderer: its context, its projection and where its assets
 * live.
 */
class Renderer(private val view: LandscapeView) {
    fun getContext(): LandscapeContext = view.context

    fun getProjection(): Projector = view.getProjector()

    fun getAssetsPath(): String = view.assetsPath

    // For the snowman scene: where scenes keep their timestamps.
    private val store = LandscapeStore()

    fun getStore(): LandscapeStore = store
}
