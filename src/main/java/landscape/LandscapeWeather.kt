package landscape

import rs.core.event.EventDispatcher
import weather.MomentWeather

/**
 * The weather the landscape shows; [update] takes the weather of the moment on screen as
 * [current] and announces it on [onChange].
 */
class LandscapeWeather {
    val onChange = EventDispatcher()

    var current = MomentWeather()
        private set

    fun update(weather: MomentWeather) {
        current = weather
        onChange.dispatch()
    }

    fun isRaining(): Boolean = current.precipitation.isRain()

    /**
     * 0 at 20 °C or colder (or unknown), 1 at 35 °C or warmer.
     */
    fun getHeat(): Float {
        val t = current.temperature.value
        if (t.isNaN()) return 0f
        return ((t - 20f) / 15f).coerceIn(0f, 1f)
    }

    fun isHot(): Boolean = current.temperature.value >= 25f

    fun isOvercast(): Boolean = current.sky.isOvercast()
}
