package yo.core.options

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import platform.Platform
import rs.core.json.JsonUtils
import rs.core.severe
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.UiOptions
import java.io.File

/**
 * The root of the options tree, kept in one JSON file in the app's files dir. The file is read
 * when the options are first used; each node reads its part as it attaches, and apply() writes
 * the file. Parts of nodes not attached yet are kept as read. Its own keys are the ad owners'
 * options: for each ad kind the provider id list last seen ("spec") and the provider last used,
 * so a changed list starts again from its first provider.
 */
object YoOptions : OptionsNode("options") {
    private var document: JsonObject? = null

    private val KEYS = arrayOf(
        "adProviderIds", "selectedAdProviderId", "nativeSplashAdProviderSpec",
        "lastNativeSplashAdProviderId", "rewardedAdProviderSpec", "lastRewardedAdProviderId",
    )

    private val values = HashMap<String, String>()

    init {
        onChange.add { save() }
        attach(DebugOptions)
        attach(UiOptions)
        attach(ServerOptions)
    }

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
        for (key in KEYS) {
            JsonUtils.putString(parent, key, values[key])
        }
    }

    fun isReady(): Boolean = document != null

    /**
     * Reads the file unless it was read; nodes attached here read their parts at that time.
     */
    fun load() {
        read()
    }

    fun attach(node: OptionsNode) {
        addChild(node)
        node.readJson(JsonUtils.getObject(read(), node.name))
    }

    private fun file(): File = File(Platform.getAppContext().filesDir, "options.json")

    private fun read(): JsonObject {
        document?.let { return it }
        val file = file()
        var json = JsonObject(emptyMap())
        if (file.exists()) {
            try {
                json = Json.parseToJsonElement(file.readText()).jsonObject
            } catch (e: Exception) {
                severe(e)
            }
        }
        document = json
        doReadJson(json)
        return json
    }

    private fun save() {
        val map = LinkedHashMap<String, JsonElement>(read())
        writeJson(map)
        val json = JsonObject(map)
        document = json
        file().writeText(json.toString())
    }
}
