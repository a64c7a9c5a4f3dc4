package units

import java.util.Locale
import kotlin.math.roundToInt

/**
 * Values are kept in metric units and shown in the locale's: Fahrenheit in the US, Liberia and
 * Myanmar, Celsius elsewhere.
 */
object Units {
    fun formatValue(aspect: String, value: Float, withUnit: Boolean): String {
        require(aspect == "temperature") { "Unknown aspect: $aspect" }
        val fahrenheit = Locale.getDefault().country in FAHRENHEIT_COUNTRIES
        val shown = if (fahrenheit) value * 9f / 5f + 32f else value
        val text = shown.roundToInt().toString() + "°"
        if (!withUnit) return text
        return text + if (fahrenheit) "F" else "C"
    }

    private val FAHRENHEIT_COUNTRIES = setOf("US", "LR", "MM")
}
