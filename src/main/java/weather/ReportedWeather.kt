package weather

/**
 * A weather report the user sent; [last] is the latest one.
 */
class ReportedWeather {
    /**
     * One of [WeatherConditions]'s ids.
     */
    var condition: String? = null

    companion object {
        val last = ReportedWeather()
    }
}
