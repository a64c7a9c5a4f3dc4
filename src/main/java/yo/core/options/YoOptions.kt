package yo.core.options

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import platform.Platform
import rs.core.severe
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.UiOptions
import java.io.File

/**
 * The root of the options tree, kept in one JSON file in the app's files dir. The file is read
 * when the options are first used; each node reads its part as it attaches, and apply() writes
 * the file. Parts of nodes not attached yet are kept as read.
 */
object YoOptions : OptionsNode("options") {
    private var document: JsonObject? = null

    init {
        onChange.add { save() }
        attach(DebugOptions)
        attach(UiOptions)
        attach(ServerOptions)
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
        node.readJson(read()[node.name] as? JsonObject)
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
