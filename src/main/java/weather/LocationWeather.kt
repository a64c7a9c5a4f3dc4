package weather

/**
 * The weather known for a location: the time span its forecast covers.
 */
class LocationWeather {
    val forecast = Forecast()

    class Forecast {
        var interval: TimeInterval? = null
    }

    /**
     * GMT milliseconds, from [start] to before [end].
     */
    class TimeInterval(val start: Long, val end: Long) {
        fun contains(time: Long): Boolean = time >= start && time < end
    }
}
