package landscape

import yo.lib.mp.model.landscape.LandscapeManifest
import kotlin.math.PI
import kotlin.math.sin

/**
 * What the landscape shows of the world around it, and its [manifest].
 */
class LandscapeModel {
    private val weather = LandscapeWeather()

    var manifest = LandscapeManifest(LandscapeManifest.NATIVE, "village")

    fun getWeather(): LandscapeWeather = weather

    /**
     * Radians the wind blows at along the ground: the landscape looks north, so a wind from the
     * east blows to the left (PI), any other to the right (0).
     */
    fun getWindDirection(): Float = if (sin(Math.toRadians(weather.current.wind.direction.toDouble())) > 0.0) PI.toFloat() else 0f
}
