package landscape

import rs.core.event.EventDispatcher
import weather.MomentWeather
import weather.WeatherConditions

/**
 * The weather the landscape shows; [update] takes it from the weather of the moment on screen and
 * announces it on [onChange].
 */
class LandscapeWeather {
    val onChange = EventDispatcher()

    val current = Current()

    fun update(weather: MomentWeather) {
        current.precipitation.condition = weather.sky.description.condition
        current.temperature = weather.temperature.value
        onChange.dispatch()
    }

    fun isRaining(): Boolean = current.precipitation.isRain()

    /**
     * 0 at 20 °C or colder (or unknown), 1 at 35 °C or warmer.
     */
    fun getHeat(): Float {
        val t = current.temperature
        if (t.isNaN()) return 0f
        return ((t - 20f) / 15f).coerceIn(0f, 1f)
    }

    fun isHot(): Boolean = current.temperature >= 25f

    fun isOvercast(): Boolean = current.precipitation.condition == WeatherConditions.OVERCAST

    class Current {
        val precipitation = Precipitation()

        /**
         * Degrees Celsius, NaN when unknown.
         */
        var temperature = Float.NaN
    }

    class Precipitation {
        var condition: String? = null

        fun isRain(): Boolean = condition == WeatherConditions.RAIN || condition == WeatherConditions.THUNDERSTORM
    }
}
