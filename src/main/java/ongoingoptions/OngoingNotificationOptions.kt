/*
 * Stores the ongoing notification switch in an options node named ongoingNotification, attached to
 * YoOptions when the object is first used. JSON reads and writes use the key enabled, with default
 * false.
 */
package ongoingoptions

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonUtils
import yo.core.options.OptionsNode
import yo.core.options.YoOptions

/**
 * Whether the ongoing weather notification is on; off until the user turns it on.
 */
object OngoingNotificationOptions : OptionsNode("ongoingNotification") {
    private var isEnabled = false

    init {
        YoOptions.attach(this)
    }

    fun isEnabled(): Boolean = isEnabled

    override fun doReadJson(json: JsonObject?) {
        isEnabled = JsonUtils.getBoolean(json, "enabled", false)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtils.putBooleanWithDefault(parent, "enabled", isEnabled, false)
    }
}
