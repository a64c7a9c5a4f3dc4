/*
 * Names the condition ids and turns each one into display text, and tests a moment's weather
 * against an id by its sky description.
 */
package weather

import i18n.I18n

/**
 * The sky conditions weather is told in, by id.
 */
object WeatherConditions {
    const val CLEAR = "clear"
    const val PARTLY_CLOUDY = "partlyCloudy"
    const val OVERCAST = "overcast"
    const val FOG = "fog"
    const val RAIN = "rain"
    const val SNOW = "snow"
    const val THUNDERSTORM = "thunderstorm"

    private val names = mapOf(
        CLEAR to "Clear",
        PARTLY_CLOUDY to "Partly cloudy",
        OVERCAST to "Overcast",
        FOG to "Fog",
        RAIN to "Rain",
        SNOW to "Snow",
        THUNDERSTORM to "Thunderstorm",
    )

    /**
     * An unknown id goes to translate unchanged, so "hail" gives translate("hail").
     */
    fun getText(condition: String): String = I18n.translate(names[condition] ?: condition)

    /**
     * A moment whose condition is null never matches, since condition is non-null.
     */
    fun matches(condition: String, weather: MomentWeather): Boolean = weather.sky.description.condition == condition
}
