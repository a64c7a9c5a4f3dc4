/*
 * Formats a moment's condition as text; throws IllegalStateException when the condition is
 * missing.
 */
package weather

object WeatherText {
    fun formatDescription(weather: MomentWeather): String {
        return WeatherConditions.getText(checkNotNull(weather.sky.description.condition))
    }
}
