package yo.lib.mp.model.location

import distribution.ServerHost
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import rs.core.task.JsonLoadTask
import yo.core.location.LocationInfo
import java.net.URLEncoder

/**
 * Asks the place server for the places whose name holds [query]: their ids, names, positions and
 * time zones, as [places].
 */
class PlaceSearchTask(query: String) :
    JsonLoadTask("http://weather." + ServerHost.getDomain() + "/search?q=" + URLEncoder.encode(query, "UTF-8")) {
    var places: List<LocationInfo> = emptyList()
        private set

    override fun onLoaded(json: JsonElement?) {
        places = (json as? JsonArray).orEmpty().mapNotNull { LocationManager.readInfo(it) }
    }
}
