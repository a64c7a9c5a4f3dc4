package weather

import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonUtils

/**
 * The weather at a moment. [providerWeather] is the weather as the provider gave it, before the
 * user's report corrected it.
 */
class MomentWeather {
    var isLoaded = false

    val temperature = Temperature()

    val sky = Sky()

    val precipitation = Precipitation()

    val wind = Wind()

    var providerWeather: MomentWeather? = null

    /**
     * Takes the weather server's answer; null, for a location without weather, leaves it not
     * loaded.
     */
    fun readJson(json: JsonObject?) {
        fill(json)
        providerWeather = json?.let { MomentWeather().apply { fill(it) } }
    }

    private fun fill(json: JsonObject?) {
        isLoaded = json != null
        temperature.value = JsonUtils.getFloatValue(json, "temperature")
        sky.description.condition = JsonUtils.getString(json, "condition")
        sky.clouds = JsonUtils.getString(json, "cloudiness")
        precipitation.mode = JsonUtils.getString(json, "precipitation")
        wind.speed = JsonUtils.getFloat(json, "windSpeed", 0f)
        wind.direction = JsonUtils.getFloat(json, "windDirection", 0f)
    }

    /**
     * Degrees Celsius, NaN when not given.
     */
    class Temperature {
        var value = Float.NaN

        fun isProvided(): Boolean = !value.isNaN()
    }

    class Sky {
        val description = Description()

        /**
         * The cloudiness: clear, partlyCloudy or overcast.
         */
        var clouds: String? = null

        fun isOvercast(): Boolean = clouds == WeatherConditions.OVERCAST

        /**
         * The condition id, one of [WeatherConditions]'s.
         */
        class Description {
            var condition: String? = null

            fun isProvided(): Boolean = condition != null
        }
    }

    /**
     * [mode] is rain, snow or none.
     */
    class Precipitation {
        var mode: String? = null

        fun isRain(): Boolean = mode == WeatherConditions.RAIN
    }

    /**
     * [speed] in metres a second; [direction] in degrees the wind comes from, 90 from the east.
     */
    class Wind {
        var speed = 0f

        var direction = 0f
    }
}
