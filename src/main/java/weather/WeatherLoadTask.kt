package weather

import distribution.ServerHost
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonUtils
import rs.core.task.JsonLoadTask
import yo.lib.mp.model.location.Location
import java.net.URLEncoder

/**
 * Asks the weather server for the weather of [location]; it fills [weather], the location's
 * forecast span and its alerts. A location the server has no weather for leaves them empty and
 * the weather not loaded.
 */
class WeatherLoadTask(private val location: Location, private val weather: MomentWeather) :
    JsonLoadTask("http://weather." + ServerHost.getDomain() + "/weather?location=" + URLEncoder.encode(location.info.id, "UTF-8")) {

    override fun onLoaded(json: JsonElement?) {
        val data = json as? JsonObject
        weather.readJson(data)
        location.weather.forecast.interval = data?.let {
            LocationWeather.TimeInterval(JsonUtils.getLong(it, "forecastStart", 0L), JsonUtils.getLong(it, "forecastEnd", 0L))
        }
        val alerts = JsonUtils.getArray(data, "alerts")?.mapNotNull { JsonUtils.getString(it, "id") }
        location.alerts.set(WeatherAlerts(alerts.orEmpty().map { WeatherAlerts.Alert(it) }))
    }
}
