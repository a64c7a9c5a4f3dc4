package yo.core.options

import distribution.ServerHost
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonUtils

/**
 * The server chosen by the user; null means the automatic choice, the domain the build starts
 * with. The root attaches this node as it reads the file, so the choice holds from the start.
 */
object ServerOptions : OptionsNode("server") {
    private val autoDomain = ServerHost.serverDomain

    private var host: String? = null

    fun getServerHost(): String? {
        YoOptions.load()
        return host
    }

    fun setServerHost(value: String?) {
        YoOptions.load()
        invalidateOnChange(host, value)
        host = value
        ServerHost.serverDomain = value ?: autoDomain
        YoOptions.apply()
    }

    override fun doReadJson(json: JsonObject?) {
        host = JsonUtils.getString(json, "host")
        host?.let { ServerHost.serverDomain = it }
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtils.putString(parent, "host", host)
    }
}
