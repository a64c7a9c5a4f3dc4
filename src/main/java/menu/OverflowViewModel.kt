/*
 * Builds the overflow menu's entries. The setters only store state, and three of them store
 * nothing, so the list changes only when update() runs. update() clears the list and refills it in
 * a fixed order. It adds the radar, weather report, chat, wallpaper, purchase, notification and
 * debug entries only when their conditions hold at that call. Each entry gets type 0 and a label
 * from I18n.translate.
 */
package menu

import androidx.lifecycle.ViewModel
import app.main.UpdateController
import distribution.ServerHost
import i18n.I18n
import platform.Platform
import rs.core.MpLogger
import yo.core.location.LocationInfo
import yo.lib.mp.model.YoModel

class OverflowViewModel : ViewModel() {
    private val items = ArrayList<OverflowItem>()
    private var radarEnabled = false
    private var location: LocationInfo? = null

    /**
     * Returns the same list that update() clears and refills in place, so a caller holding it sees
     * every later update.
     */
    fun getItems(): List<OverflowItem> = items

    /**
     * No item of this menu depends on the landscape's editability, the update or the orientation.
     */
    fun setLandscapeEditable(value: Boolean) {
    }

    fun setUpdateController(value: UpdateController?) {
    }

    fun setOrientation(value: Int) {
    }

    fun setRadarEnabled(value: Boolean) {
        radarEnabled = value
    }

    fun setLocation(value: LocationInfo?) {
        location = value
    }

    fun update() {
        items.clear()
        add("location_search", "Locations")
        add("weather", "Weather")
        add("update_weather", "Update weather")
        if (radarEnabled) {
            add("radar", "Radar")
        }
        add("landscape", "Landscapes")
        // A report is about the weather at a location.
        if (location != null) {
            add("report_weather", "Report weather")
        }
        add("share", "Share")
        // The regional chats are offered to the audience of the Russian account estimate.
        if (YoModel.licenseManager.isRussiaAccountEstimation()) {
            add("chat", "Chat")
        }
        if (!Platform.isTv()) {
            add("wallpaper", "Wallpaper")
        }
        if (ServerHost.isBillingEnabled() && YoModel.licenseManager.isFree()) {
            add("buy_unlimited", "Buy Unlimited")
        }
        // Only a null value hides the entry; any non-null string, even an empty one, adds it.
        if (YoModel.remoteConfig.getString("overflow_notification_url") != null) {
            add("notification", "What's new")
        }
        add("settings", "Settings")
        add("help", "Help")
        add("rate", "Rate the app")
        if (MpLogger.rd) {
            add("store_shots", "Store screenshots")
            add("test", "Test")
            add("debug", "Debug")
        }
    }

    private fun add(id: String, label: String) {
        items.add(OverflowItem(0, id, I18n.translate(label)))
    }
}
