/*
 * Creates the random landscape controller once the model is loaded and keeps its JSON state in the
 * "landscape" shared preferences. invalidate() marks the state changed, and apply() writes it only
 * then, replacing the stored object whole.
 */
package yo.lib.mp.model

import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import platform.Platform
import yo.core.location.LocationUtil
import yo.lib.mp.model.landscape.RandomLandscapeController

/**
 * Owns the landscape of the day; its state is kept in the landscape options, saved on apply().
 */
class LandscapeManager {
    val repo = Repo()

    lateinit var randomController: RandomLandscapeController
        private set

    private var isInvalid = false

    /**
     * Must run before any apply() that follows an invalidate(), since apply() reads
     * randomController; the controller reads its state before it starts.
     */
    fun afterYoModelLoaded() {
        val controller = RandomLandscapeController(this)
        randomController = controller
        controller.readJson()
        controller.afterYoModelLoaded()
        controller.start()
    }

    /**
     * Falls back to the default landscape when the location is unknown or has none chosen.
     */
    fun resolveLandscapeIdForLocationId(locationId: String?): String =
        LocationUtil.selectedLandscape(YoModel.locationManager.resolveInfo(locationId)).landscapeId

    fun invalidate() {
        isInvalid = true
    }

    fun apply() {
        if (!isInvalid) return
        isInvalid = false
        val map = HashMap<String, JsonElement>()
        randomController.writeJson(map)
        repo.setOptionsJson(JsonObject(map))
    }

    /**
     * The landscape options, kept in the app's shared preferences.
     */
    class Repo {
        private val prefs
            get() = Platform.getAppContext().getSharedPreferences("landscape", Context.MODE_PRIVATE)

        /**
         * An empty object when nothing was stored yet.
         */
        fun getOptionsJson(): JsonObject =
            prefs.getString(KEY, null)?.let { Json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())

        fun setOptionsJson(json: JsonObject) {
            prefs.edit().putString(KEY, json.toString()).apply()
        }

        private companion object {
            const val KEY = "options"
        }
    }
}
