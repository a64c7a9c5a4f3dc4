/*
 * Keeps general app flags, two timestamps and per-feature open counts in the "general" object of
 * the options file, with a nested "locationPermission" object for the last time the location
 * permission prompt was shown. Both objects read their values when first touched, as YoOptions
 * attaches them. Each setter compares the old and new value and asks YoOptions to write the file,
 * which happens only if something changed.
 */
package yo.core.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import rs.core.json.JsonUtils

object GeneralOptions : OptionsNode("general") {
    private var isPhotoLandscapeMade = false
    private var isAppConflictCheckEnabled = true
    private var isExitAdEnabled = true
    private var isImmersive = false
    private var rateTime = 0L
    private var radarOpenTime = 0L

    /**
     * How many times each feature was opened.
     */
    private val featureOpenCounts = LinkedHashMap<String, Long>()

    @JvmField
    val locationPermission = LocationPermission

    /**
     * The child is added before attaching, so attach's readJson reaches it and it reads the
     * "locationPermission" object nested inside "general".
     */
    init {
        addChild(locationPermission)
        YoOptions.attach(this)
    }

    fun setPhotoLandscapeMade(value: Boolean) = setAndApply(::isPhotoLandscapeMade, value)

    /**
     * This flag and the exit ad flag below have no setters; only doReadJson assigns them, from the
     * file.
     */
    fun isAppConflictCheckEnabled(): Boolean = isAppConflictCheckEnabled

    fun isExitAdEnabled(): Boolean = isExitAdEnabled

    fun isImmersive(): Boolean = isImmersive

    fun setImmersive(value: Boolean) = setAndApply(::isImmersive, value)

    fun setRateTime(value: Long) = setAndApply(::rateTime, value)

    fun setRadarOpenTime(value: Long) = setAndApply(::radarOpenTime, value)

    /**
     * Always a change, so it invalidates without comparing: a missing "radar" becomes 1, then 2 on
     * the next call, and each call has the file rewritten.
     */
    fun logFeatureOpen(feature: String) {
        featureOpenCounts[feature] = (featureOpenCounts[feature] ?: 0L) + 1L
        invalidate()
        YoOptions.apply()
    }

    override fun doReadJson(json: JsonObject?) {
        isPhotoLandscapeMade = JsonUtils.getBoolean(json, "photoLandscapeMade", false)
        isAppConflictCheckEnabled = JsonUtils.getBoolean(json, "appConflictCheck", true)
        isExitAdEnabled = JsonUtils.getBoolean(json, "exitAd", true)
        isImmersive = JsonUtils.getBoolean(json, "immersive", false)
        rateTime = JsonUtils.getLong(json, "rateTime", 0L)
        radarOpenTime = JsonUtils.getLong(json, "radarOpenTime", 0L)
        // Cleared first so counts absent from the file don't survive a read; entries that aren't
        // primitives readable as a long are dropped.
        featureOpenCounts.clear()
        JsonUtils.getObject(json, "featureOpen")?.forEach { (key, value) ->
            (value as? JsonPrimitive)?.longOrNull?.let { featureOpenCounts[key] = it }
        }
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        // Each default here is the same one doReadJson falls back to for that key.
        JsonUtils.putBooleanWithDefault(parent, "photoLandscapeMade", isPhotoLandscapeMade, false)
        JsonUtils.putBooleanWithDefault(parent, "appConflictCheck", isAppConflictCheckEnabled, true)
        JsonUtils.putBooleanWithDefault(parent, "exitAd", isExitAdEnabled, true)
        JsonUtils.putBooleanWithDefault(parent, "immersive", isImmersive, false)
        JsonUtils.setLong(parent, "rateTime", rateTime)
        JsonUtils.setLong(parent, "radarOpenTime", radarOpenTime)
        val counts = JsonUtils.putObject(parent, "featureOpen")
        featureOpenCounts.forEach { (key, count) -> JsonUtils.setLong(counts, key, count) }
    }

    object LocationPermission : OptionsNode("locationPermission") {
        private var lastShowTime = 0L

        fun setLastShowTime(value: Long) = setAndApply(::lastShowTime, value)

        override fun doReadJson(json: JsonObject?) {
            lastShowTime = JsonUtils.getLong(json, "lastShowTime", 0L)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonUtils.setLong(parent, "lastShowTime", lastShowTime)
        }
    }
}
