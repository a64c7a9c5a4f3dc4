package weather

/**
 * The weather at a moment. [providerWeather] is the weather as the provider gave it, before the
 * user's report corrected it.
 */
class MomentWeather {
    var isLoaded = false

    val temperature = Temperature()

    val sky = Sky()

    var providerWeather: MomentWeather? = null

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
         * The condition id, one of [WeatherConditions]'s.
         */
        class Description {
            var condition: String? = null

            fun isProvided(): Boolean = condition != null
        }
    }
}
