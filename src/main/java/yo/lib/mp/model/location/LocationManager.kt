package yo.lib.mp.model.location

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.event.ValueSignal
import rs.core.json.JsonUtils
import yo.core.location.EarthPosition
import yo.core.location.LocationDelta
import yo.core.location.LocationInfo
import yo.core.options.OptionsNode
import yo.core.options.YoOptions
import java.util.TimeZone

/**
 * The user's locations, the home one and the selected one, kept in the options file. Ids may be
 * aliases: [HOME_ID] stands for the home location, [GEO_ID] for the device's position, which
 * shows the home location while no place is known for it. With nothing stored, the home is the
 * place of the device's time zone.
 */
class LocationManager {
    private val infos = LinkedHashMap<String, LocationInfo>()

    var homeId: String? = null
        private set

    var selectedId: String? = null
        private set

    val geoLocation = GeoLocation()

    /**
     * Dispatched by apply() after the selection changed or invalidateAll().
     */
    val onChange = ValueSignal<LocationDelta>()

    private var isAllInvalid = false

    private var isSelectionChanged = false

    private val node = object : OptionsNode("locations") {
        override fun doReadJson(json: JsonObject?) = readLocations(json)

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) = writeLocations(parent)
    }

    init {
        YoOptions.attach(node)
    }

    fun resolveId(id: String?): String? {
        return when (id) {
            HOME_ID, GEO_ID -> homeId
            else -> id
        }
    }

    fun resolveInfo(id: String?): LocationInfo? = infos[resolveId(id)]

    fun getInfos(): Collection<LocationInfo> = infos.values

    /**
     * Keeps a new location, e.g. a place the search found.
     */
    fun add(info: LocationInfo) {
        infos[info.id] = info
        node.invalidate()
    }

    fun select(id: String) {
        if (selectedId == id) return
        selectedId = id
        isSelectionChanged = true
        node.invalidate()
    }

    fun setHome(id: String) {
        node.invalidateOnChange(homeId, id)
        homeId = id
    }

    /**
     * Marks every location changed: apply() tells the listeners to read them again.
     */
    fun invalidateAll() {
        isAllInvalid = true
        node.invalidate()
    }

    fun apply() {
        YoOptions.apply()
        if (isAllInvalid || isSelectionChanged) {
            isAllInvalid = false
            isSelectionChanged = false
            onChange.dispatch(LocationDelta(all = true, info = true))
        }
    }

    private fun readLocations(json: JsonObject?) {
        infos.clear()
        JsonUtils.getArray(json, "items")?.forEach { item ->
            val info = readInfo(item) ?: return@forEach
            info.landscapeId = JsonUtils.getString(item, "landscape")
            infos[info.id] = info
        }
        homeId = JsonUtils.getString(json, "home")
        selectedId = JsonUtils.getString(json, "selected")
        if (infos.isEmpty()) {
            val info = createTimeZoneLocation(TimeZone.getDefault())
            infos[info.id] = info
            homeId = info.id
            selectedId = HOME_ID
            node.invalidate()
        }
    }

    private fun writeLocations(parent: MutableMap<String, JsonElement>) {
        val items = infos.values.map { info ->
            val map = LinkedHashMap<String, JsonElement>()
            JsonUtils.putString(map, "id", info.id)
            JsonUtils.putString(map, "name", info.name)
            JsonUtils.putString(map, "latitude", info.earthPosition.latitude.toString())
            JsonUtils.putString(map, "longitude", info.earthPosition.longitude.toString())
            JsonUtils.putString(map, "timeZone", info.timeZone.id)
            JsonUtils.putString(map, "landscape", info.landscapeId)
            JsonObject(map)
        }
        JsonUtils.setElement(parent, "items", JsonArray(items))
        JsonUtils.putString(parent, "home", homeId)
        JsonUtils.putString(parent, "selected", selectedId)
    }

    /**
     * "Europe/Paris" gives Paris; the position stays unknown.
     */
    private fun createTimeZoneLocation(timeZone: TimeZone): LocationInfo {
        val name = timeZone.id.substringAfterLast('/').replace('_', ' ')
        return LocationInfo("tz:" + timeZone.id, name, EarthPosition(Double.NaN, Double.NaN), timeZone)
    }

    companion object {
        const val HOME_ID = "#home"
        const val GEO_ID = "#geo"

        /**
         * A location as the options and the place server write it; null without an id.
         */
        fun readInfo(item: JsonElement): LocationInfo? {
            val id = JsonUtils.getString(item, "id") ?: return null
            val position = EarthPosition(
                JsonUtils.getString(item, "latitude")?.toDoubleOrNull() ?: Double.NaN,
                JsonUtils.getString(item, "longitude")?.toDoubleOrNull() ?: Double.NaN,
            )
            val timeZone = TimeZone.getTimeZone(JsonUtils.getString(item, "timeZone") ?: "GMT")
            return LocationInfo(id, JsonUtils.getString(item, "name") ?: id, position, timeZone)
        }
    }
}
