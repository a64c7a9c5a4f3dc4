/*
 * Holds the debug option flags and a nested parallax group as one singleton options node, and maps
 * them to and from a JSON object. Each option setter passes the old and new value to
 * invalidateOnChange before storing the new one, so every change goes through a single path.
 * doReadJson reassigns the scalar options through those setters, with a per-key fallback, and
 * doWriteJson puts them back under the same keys. Parallax is registered as a child node in init
 * and reads and writes its own fields under its own name.
 */
package yo.lib.mp.model.options

import distribution.ServerHost

import geom.Point2D

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.core.MpLogger
import rs.core.json.JsonUtils

import yo.core.options.OptionsNode

object DebugOptions: OptionsNode("debug") {
    var isA: Boolean = false
        set(value) {
            // invalidateOnChange is called before field = value so it still receives the previous
            // value as its first argument; every setter in this file repeats this two-step order.
            invalidateOnChange(field, value)
            field = value
        }

    var isB: Boolean = false
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    var isC: Boolean = false
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    var isDebugMode: Boolean = false
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    var isNanoMonitorVisible: Boolean = false
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    var isPanelVisible: Boolean = false
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    var isSplashAdsDisabled: Boolean = false
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    var isVisibilityVisible: Boolean = false
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    var mapServerName: String? = null
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }
    var mapServerUrl: String? = null
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    init {
        // Registers Parallax as a child of this node; it names the object directly, so it does not
        // depend on the parallax field declared below.
        addChild(Parallax)
    }

    @JvmField
    var parallax = Parallax


    private fun isLandscapeLockingDisabledDefault(): Boolean {
        // Inverts the server host's landscape-locking flag; used both for the initial value below
        // and as the read fallback, so the host is queried again on each read.
        return !ServerHost.isLandscapeLockingEnabled()
    }

    var isLandscapesLockingDisabled: Boolean = isLandscapeLockingDisabledDefault()
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    /**
     * Default value is 15.
     */
    var minHoursToFillScreen: Int = MIN_HOURS_TO_FILL_SCREEN
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    override fun doReadJson(json: JsonObject?) {
        // Every option is reassigned on each read, with the last argument of each getter as its
        // fallback when the key is absent.
        isPanelVisible = JsonUtils.getBoolean(json, "panel", false)
        isVisibilityVisible = JsonUtils.getBoolean(json, "visibility", false)
        isNanoMonitorVisible = JsonUtils.getBoolean(json, "nanoMonitor", false)
        isA = JsonUtils.getBoolean(json, "a", false)
        isB = JsonUtils.getBoolean(json, "b", false)
        isC = JsonUtils.getBoolean(json, "c", false)
        // The fallback for "on" is MpLogger.rd rather than false, and doWriteJson passes the same
        // MpLogger.rd as its default for that key.
        isDebugMode = JsonUtils.getBoolean(json, "on", MpLogger.rd)
        isLandscapesLockingDisabled = JsonUtils.getBoolean(json, "isLandscapesLockingDisabled", isLandscapeLockingDisabledDefault())
        isSplashAdsDisabled = JsonUtils.getBoolean(json, "isSplashAdsDisabled", false)
        // No fallback is passed for the two strings, so they take whatever getString returns for a
        // missing key.
        mapServerName = JsonUtils.getString(json, "mapServerName")
        mapServerUrl = JsonUtils.getString(json, "mapServerUrl")
        minHoursToFillScreen = JsonUtils.getInt(json, "minHoursToFillScreen", MIN_HOURS_TO_FILL_SCREEN)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        // Booleans go through putBooleanWithDefault with a default per key, while the two strings
        // and the int below use plain put calls.
        JsonUtils.putBooleanWithDefault(parent, "panel", isPanelVisible, false)
        JsonUtils.putBooleanWithDefault(parent, "visibility", isVisibilityVisible, false)
        JsonUtils.putBooleanWithDefault(parent, "nanoMonitor", isNanoMonitorVisible, false)
        JsonUtils.putBooleanWithDefault(parent, "a", isA, false)
        JsonUtils.putBooleanWithDefault(parent, "b", isB, false)
        JsonUtils.putBooleanWithDefault(parent, "c", isC, false)
        JsonUtils.putBooleanWithDefault(parent, "on", isDebugMode, MpLogger.rd)
        JsonUtils.putBooleanWithDefault(parent, "isLandscapesLockingDisabled", isLandscapesLockingDisabled, false)
        JsonUtils.putBooleanWithDefault(parent, "isSplashAdsDisabled", isSplashAdsDisabled, false)
        JsonUtils.putString(parent, "mapServerName", mapServerName)
        JsonUtils.putString(parent, "mapServerUrl", mapServerUrl)
        JsonUtils.putInt(parent, "minHoursToFillScreen", minHoursToFillScreen)
    }

    /**
     * Serves both as the initial value and as the read fallback of minHoursToFillScreen.
     */
    private const val MIN_HOURS_TO_FILL_SCREEN = 15


    /**
     * Nested options node for parallax settings, added as a child of DebugOptions; its setters
     * follow the same invalidate-then-store order.
     */
    object Parallax : OptionsNode("parallax") {

        var isEnabled: Boolean = false
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }

        var isPanelVisible: Boolean = false
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }

        var isRadiusLocked: Boolean = false
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }

        var isSpeedVisible: Boolean = false
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }

        var radius: Point2D? = null
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }

        /**
         * The -1 here and the NaN of focus and speedRps match the fallbacks doReadJson passes, so
         * a missing key restores the value the object starts with.
         */
        var quality: Int = -1
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }

        var focus = Float.NaN
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }

        var speedRps = Float.NaN
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }

        override fun doReadJson(json: JsonObject?) {
            isPanelVisible = JsonUtils.getBoolean(json, "panel", false)
            isEnabled = JsonUtils.getBoolean(json, "enabled", false)
            quality = JsonUtils.getInt(json, "quality", -1)
            focus = JsonUtils.getFloat(json, "focus", Float.NaN)
            // radius is assigned only when a "radius" object is present, so unlike the other
            // fields a missing key leaves the previous Point2D in place.
            val radiusJson = JsonUtils.getObject(json, "radius")
            if (radiusJson != null) {
                radius = Point2D(JsonUtils.getFloatValue(radiusJson, "x"), JsonUtils.getFloatValue(radiusJson, "y"))
            }
            isRadiusLocked = JsonUtils.getBoolean(json, "radiusLock", false)
            isSpeedVisible = JsonUtils.getBoolean(json, "speedVisible", false)
            speedRps = JsonUtils.getFloat(json, "speedRps", Float.NaN)
        }

        /**
         * Unlike the outer node, every field here is written with plain put calls that take no
         * default argument.
         */
        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonUtils.putBoolean(parent, "panel", isPanelVisible)
            JsonUtils.putBoolean(parent, "enabled", isEnabled)
            JsonUtils.putInt(parent, "quality", quality)
            JsonUtils.putFloat(parent, "focus", focus)
            // Copying the property into a local lets the null check smart-cast it, which Kotlin
            // never allows on a var property.
            val radius = radius
            if (radius != null) {
                // radius is written as a nested object whose x and y come from indices 0 and 1 of
                // toArray(), matching the x and y keys read above; nothing is written when radius
                // is null.
                val map = JsonUtils.putObject(parent, "radius")
                JsonUtils.putFloat(map, "x", radius.toArray().get(0))
                JsonUtils.putFloat(map, "y", radius.toArray().get(1))
            }
            JsonUtils.putBoolean(parent, "radiusLock", isRadiusLocked)
            JsonUtils.putBoolean(parent, "speedVisible", isSpeedVisible)
            JsonUtils.putFloat(parent, "speedRps", speedRps)
        }
    }
}
