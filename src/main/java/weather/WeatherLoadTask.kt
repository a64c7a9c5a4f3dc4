package weather

import distribution.ServerHost
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import platform.ThreadAssert
import rs.core.RsError
import rs.core.json.JsonUtils
import rs.core.severe
import rs.core.task.Task
import yo.lib.mp.model.location.Location
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Asks the weather server for the weather of [location] off the main thread; on the main thread
 * it fills [weather], the location's forecast span and its alerts. A location the server has no
 * weather for leaves them empty and the weather not loaded.
 */
class WeatherLoadTask(private val location: Location, private val weather: MomentWeather) : Task() {

    override fun doStart() {
        val url = "http://weather." + ServerHost.getDomain() + "/weather?location=" + URLEncoder.encode(location.info.id, "UTF-8")
        thread(isDaemon = true) {
            val result = runCatching {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                try {
                    if (connection.responseCode == HttpURLConnection.HTTP_NOT_FOUND) null
                    else Json.parseToJsonElement(connection.inputStream.bufferedReader().readText()).jsonObject
                } finally {
                    connection.disconnect()
                }
            }
            ThreadAssert.main().post { onLoaded(result) }
        }
    }

    private fun onLoaded(result: Result<JsonObject?>) {
        if (isFinished) return
        val json = result.getOrElse {
            severe("WeatherLoadTask error: $it")
            errorFinish(RsError("error", it.message))
            return
        }
        weather.readJson(json)
        location.weather.forecast.interval = json?.let {
            LocationWeather.TimeInterval(JsonUtils.getLong(it, "forecastStart", 0L), JsonUtils.getLong(it, "forecastEnd", 0L))
        }
        val alerts = JsonUtils.getArray(json, "alerts")?.mapNotNull { JsonUtils.getString(it, "id") }
        location.alerts.set(WeatherAlerts(alerts.orEmpty().map { WeatherAlerts.Alert(it) }))
        done()
    }

    companion object {
        private const val TIMEOUT_MS = 15000
    }
}
