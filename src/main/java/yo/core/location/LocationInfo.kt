package yo.core.location

import java.util.TimeZone

/**
 * A place the app shows: its name, position, time zone and the landscape chosen for it (null
 * for the default one).
 */
class LocationInfo(
    val id: String,
    var name: String,
    val earthPosition: EarthPosition,
    val timeZone: TimeZone,
) {
    var landscapeId: String? = null

    fun formatTitle(): String = name
}
