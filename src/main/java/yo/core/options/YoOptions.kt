package yo.core.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonUtils

/**
 * The ad owners' options: for each ad kind the provider id list last seen ("spec") and the
 * provider last used, so a changed list starts again from its first provider.
 */
object YoOptions : OptionsNode("yo") {
    private val KEYS = arrayOf(
        "adProviderIds", "selectedAdProviderId", "nativeSplashAdProviderSpec",
        "lastNativeSplashAdProviderId", "rewardedAdProviderSpec", "lastRewardedAdProviderId",
    )

    private val values = HashMap<String, String>()

    private fun put(key: String, value: String?) {
        invalidateOnChange(values[key], value)
        if (value == null) values.remove(key) else values[key] = value
    }

    fun getAdProviderIds(): String? = values["adProviderIds"]

    fun setAdProviderIds(value: String) = put("adProviderIds", value)

    fun setSelectedAdProviderId(value: String?) = put("selectedAdProviderId", value)

    fun nativeSplashAdProviderSpec(): String? = values["nativeSplashAdProviderSpec"]

    fun setNativeSplashAdProviderSpec(value: String) = put("nativeSplashAdProviderSpec", value)

    fun lastNativeSplashAdProviderId(): String? = values["lastNativeSplashAdProviderId"]

    fun setLastNativeSplashAdProviderId(value: String?) = put("lastNativeSplashAdProviderId", value)

    fun rewardedAdProviderSpec(): String? = values["rewardedAdProviderSpec"]

    fun setRewardedAdProviderSpec(value: String) = put("rewardedAdProviderSpec", value)

    fun lastRewardedAdProviderId(): String? = values["lastRewardedAdProviderId"]

    fun setLastRewardedAdProviderId(value: String?) = put("lastRewardedAdProviderId", value)

    override fun doReadJson(json: JsonObject?) {
        values.clear()
        for (key in KEYS) {
            JsonUtils.getString(json, key)?.let { values[key] = it }
        }
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        for ((key, value) in values) {
            JsonUtils.putString(parent, key, value)
        }
    }
}
