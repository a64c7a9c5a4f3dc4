package yo.location.ui.mp.search

import locationsearch.LocationSearchResult
import rs.core.event.EventDispatcher
import rs.core.event.ValueSignal
import searchui.OpenActivityRequest
import searchui.PermissionRequest
import searchui.ToastRequest
import yo.core.location.LocationInfo
import yo.lib.mp.model.YoModel

/**
 * Finds the user's locations whose name holds the query. A location picked here becomes the
 * selected one, and the home one too in the initial home search.
 */
class LocationSearchViewModel(private val isInitialHomeSearch: Boolean) {
    private val manager = YoModel.locationManager

    val onHide = ValueSignal<Boolean>()
    val onLocationResult = ValueSignal<LocationSearchResult>()
    val onPermissionRequest = ValueSignal<PermissionRequest>()
    val onOpenActivity = ValueSignal<OpenActivityRequest>()
    val onToast = ValueSignal<ToastRequest>()
    val onOpened = EventDispatcher()
    val onClosed = EventDispatcher()

    /**
     * Tells the view that [query] or [results] changed.
     */
    val onChange = EventDispatcher()

    var query = ""
        private set

    var results: List<LocationInfo> = emptyList()
        private set

    fun isInitialHomeSearch(): Boolean = isInitialHomeSearch

    fun setQuery(value: String) {
        if (query == value) return
        query = value
        refresh()
    }

    fun refresh() {
        results = manager.getInfos().filter { it.name.contains(query.trim(), ignoreCase = true) }
        onChange.dispatch()
    }

    /**
     * The location properties screen may have renamed or removed locations.
     */
    fun onLocationPropertiesResult(locationId: String?) {
        refresh()
    }

    fun pick(info: LocationInfo) {
        onLocationResult.dispatch(LocationSearchResult(info.id, isInitialHomeSearch))
    }

    fun handleResult(result: LocationSearchResult) {
        val id = result.locationId ?: return
        if (result.isHome) {
            manager.setHome(id)
        }
        manager.select(id)
        manager.apply()
        onHide.dispatch(true)
    }
}
