package yo.lib.mp.model

object YoModel {

    private val settings = YoSettings()

    fun getSettings(): YoSettings = settings

    val landscapeManager = LandscapeManager()

    /**
     * Called by the app start once the model is loaded, on the main thread.
     */
    fun afterLoad() {
        landscapeManager.afterYoModelLoaded()
    }
}
