package landscape

import yo.lib.mp.model.landscape.LandscapeManifest

/**
 * What the landscape shows of the world around it, and its [manifest].
 */
class LandscapeModel {
    private val weather = LandscapeWeather()

    var manifest = LandscapeManifest(LandscapeManifest.NATIVE, "village")

    fun getWeather(): LandscapeWeather = weather

    /**
     * Radians the wind blows at: along the ground, to the right. The side comes from the sign of
     * the context's wind speed, which the kite scene multiplies in.
     */
    fun getWindDirection(): Float = 0f
}
