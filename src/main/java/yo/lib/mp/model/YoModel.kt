package yo.lib.mp.model

import yo.core.options.YoOptions
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.radar.RadarModel

object YoModel {

    private val settings = YoSettings()

    fun getSettings(): YoSettings = settings

    // Issue B: options, locations, radar.
    val options: YoOptions = YoOptions

    val locationManager = LocationManager()

    val radar = RadarModel()
}
