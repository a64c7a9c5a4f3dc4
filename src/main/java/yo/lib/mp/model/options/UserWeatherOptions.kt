/*
 * Stores the count of user weather reports as the "userWeather" options node, attached to
 * YoOptions when the object is first accessed.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonUtils
import yo.core.options.OptionsNode
import yo.core.options.YoOptions

/**
 * Weather the user reports: how many reports were sent.
 */
object UserWeatherOptions : OptionsNode("userWeather") {
    var reportCount = 0L
        set(value) {
            invalidateOnChange(field, value)
            field = value
            // Every assignment calls YoOptions.apply() at once, so callers need no separate apply.
            YoOptions.apply()
        }

    init {
        YoOptions.attach(this)
    }

    override fun doReadJson(json: JsonObject?) {
        // A missing node or key reads as 0.
        reportCount = JsonUtils.getLong(json, "reportCount", 0L)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtils.setLong(parent, "reportCount", reportCount)
    }
}
