/*
 * Stands in for the remote weather server and its place search: it answers from locations.json
 * beside this file, a JSON array of locations by id, each with its weather (the current weather,
 * forecastDays: how many days from the start of today, GMT, its forecast covers, and alerts).
 *
 * GET /weather?location=<id> answers the location's weather with the span its forecast covers
 * (forecastStart, forecastEnd: GMT milliseconds) in place of forecastDays; 404 when the location
 * has no weather. GET /search?q=<name> answers the places (the locations with a name, coordinates
 * and time zone) whose name holds the query, without their weather.
 *
 * The app reaches it as weather.<ServerHost domain>. ServerHost's domain names one port, so it
 * serves on the listener of the local landscape server (../landscapeserver), whose hosts file
 * resolves weather.localhost to this machine.
 */
package weatherserver

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import landscapeserver.LandscapeServer
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

object WeatherServer {
    private val locations = ConcurrentHashMap<String, JsonObject>()
    private var port = 0

    init {
        load()
    }

    /**
     * Starts the local landscape server unless it runs already and serves on it; returns its port.
     */
    @Synchronized
    fun start(): Int {
        if (port != 0) return port
        val server = LandscapeServer.startServer()
        server.createContext("/weather") { exchange ->
            val weather = locations[param(exchange, "location")]?.get("weather")?.jsonObject
            answer(exchange, weather?.let { withForecastSpan(it) })
        }
        server.createContext("/search") { exchange ->
            val query = param(exchange, "q").orEmpty().trim()
            val places = locations.values.filter { query.isNotEmpty() && it["name"]?.jsonPrimitive?.content.orEmpty().contains(query, ignoreCase = true) }
            answer(exchange, JsonArray(places.map { JsonObject(it - "weather") }))
        }
        port = server.address.port
        return port
    }

    /**
     * Reads locations.json again, dropping what [setWeather] changed.
     */
    fun load() {
        locations.clear()
        Json.parseToJsonElement(File("stubs/weatherserver/locations.json").readText()).jsonArray.forEach {
            locations[it.jsonObject.getValue("id").jsonPrimitive.content] = it.jsonObject
        }
    }

    /**
     * Only a test's own call changes the weather of the location [id]; null leaves it without.
     */
    fun setWeather(id: String, weather: String?) {
        val location = (locations[id] ?: JsonObject(mapOf("id" to JsonPrimitive(id)))) - "weather"
        locations[id] = JsonObject(if (weather == null) location else location + ("weather" to Json.parseToJsonElement(weather)))
    }

    private fun withForecastSpan(weather: JsonObject): JsonObject {
        val days = weather["forecastDays"]?.jsonPrimitive?.longOrNull ?: 0L
        val start = System.currentTimeMillis() / DAY_MS * DAY_MS
        return JsonObject(weather - "forecastDays" + mapOf("forecastStart" to JsonPrimitive(start), "forecastEnd" to JsonPrimitive(start + days * DAY_MS)))
    }

    private fun param(exchange: HttpExchange, name: String): String? {
        return exchange.requestURI.rawQuery?.split('&')?.firstOrNull { it.startsWith("$name=") }
            ?.let { URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    }

    private fun answer(exchange: HttpExchange, json: Any?) {
        val body = json?.toString()?.toByteArray()
        if (body == null) {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
            return
        }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private const val DAY_MS = 86400000L
}
