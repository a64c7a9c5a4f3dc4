package yo.location.ui.mp.search

import android.content.pm.PackageManager
import databundle.DataBundle
import i18n.I18n
import locationsearch.LocationSearchResult
import rs.core.event.EventDispatcher
import rs.core.event.ValueSignal
import searchui.OpenActivityRequest
import searchui.PermissionRequest
import searchui.ToastRequest
import yo.core.location.LocationInfo
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.PlaceSearchTask

/**
 * Finds the user's locations whose name holds the query, then the place server's. A location
 * picked here becomes the selected one, and the home one too in the initial home search.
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

    private var placeSearchTask: PlaceSearchTask? = null

    fun refresh() {
        val text = query.trim()
        results = manager.getInfos().filter { it.name.contains(text, ignoreCase = true) }
        onChange.dispatch()
        searchPlaces(text)
    }

    /**
     * Asks the place server for [text]; the places it finds that are not stored yet follow the
     * stored locations.
     */
    private fun searchPlaces(text: String) {
        placeSearchTask?.cancel()
        placeSearchTask = null
        if (text.isEmpty()) return
        val task = PlaceSearchTask(text)
        task.onFinishSignal.once {
            if (task.isSuccess) {
                results = results + task.places.filter { manager.resolveInfo(it.id) == null }
                onChange.dispatch()
            }
        }
        placeSearchTask = task
        task.start()
    }

    /**
     * The location properties screen may have renamed or removed locations.
     */
    fun onLocationPropertiesResult(locationId: String?) {
        refresh()
    }

    /**
     * A place from the server is stored with the locations first.
     */
    fun pick(info: LocationInfo) {
        if (manager.resolveInfo(info.id) == null) {
            manager.add(info)
        }
        onLocationResult.dispatch(LocationSearchResult(info.id, isInitialHomeSearch))
    }

    /**
     * The device's position needs the location permission and a known fix; without a fix the
     * location settings open.
     */
    fun pickGeoLocation() {
        onPermissionRequest.dispatch(PermissionRequest { grantResults ->
            if (PackageManager.PERMISSION_GRANTED !in grantResults) {
                onToast.dispatch(ToastRequest(I18n.translate("Location permission denied"), 2000))
            } else if (manager.geoLocation.latitude.isNaN()) {
                onOpenActivity.dispatch(OpenActivityRequest(OPEN_LOCATION_SETTINGS, null))
            } else {
                // The geo alias cannot be the home: home resolves it.
                onLocationResult.dispatch(LocationSearchResult(LocationManager.GEO_ID, false))
            }
        })
    }

    fun openProperties(info: LocationInfo) {
        onOpenActivity.dispatch(OpenActivityRequest(OPEN_PROPERTIES, DataBundle(mapOf("locationId" to info.id))))
    }

    fun startSpeech() {
        onOpenActivity.dispatch(OpenActivityRequest(OPEN_SPEECH, null))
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

    companion object {
        // OpenActivityRequest actions as the main fragment reads them.
        private const val OPEN_PROPERTIES = 9
        private const val OPEN_LOCATION_SETTINGS = 12
        private const val OPEN_SPEECH = 13
    }
}
