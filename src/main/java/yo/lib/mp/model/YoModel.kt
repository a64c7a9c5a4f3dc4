package yo.lib.mp.model

object YoModel {

    private val settings = YoSettings()

    fun getSettings(): YoSettings = settings
}
