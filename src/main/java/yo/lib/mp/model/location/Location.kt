/*
 * Follows the manager's selection. The id, resolved id and info are recomputed from the manager on
 * each read, and manager changes are forwarded as CHANGE events carrying the delta. The listener
 * is added in the constructor, so dispose() is needed to detach it.
 */
package yo.lib.mp.model.location

import rs.core.event.DataEvent
import rs.core.event.ValueSignal
import weather.LocationWeather
import weather.WeatherAlerts
import yo.core.location.LocationDelta
import yo.core.location.LocationInfo

/**
 * The location on screen: the manager's selected one. onChange carries a [LocationDelta]; an id
 * that names no location shows the home one.
 */
class Location(val manager: LocationManager) {
    val onChange = ValueSignal<DataEvent>()

    val alerts = ValueSignal<WeatherAlerts>()

    val weather = LocationWeather()

    val id: String?
        get() = manager.selectedId ?: LocationManager.HOME_ID

    val resolvedId: String?
        get() = manager.resolveId(id)

    /**
     * Falls back to home when the id resolves to no stored location, and throws if home is missing
     * too.
     */
    val info: LocationInfo
        get() = manager.resolveInfo(id) ?: checkNotNull(manager.resolveInfo(LocationManager.HOME_ID))

    private val managerListener: (LocationDelta) -> Unit = { delta ->
        onChange.dispatch(DataEvent(CHANGE, delta))
    }

    init {
        manager.onChange.add(managerListener)
    }

    fun select(id: String) {
        manager.select(id)
        // Without apply() the selection would not be saved and listeners would not hear of it.
        manager.apply()
    }

    fun isGeoLocation(): Boolean = id == LocationManager.GEO_ID

    fun isHome(): Boolean = resolvedId == manager.homeId

    fun dispose() {
        manager.onChange.remove(managerListener)
    }

    companion object {
        const val CHANGE = "change"
    }
}
