package yo.lib.mp.model.landscape

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonUtils
import java.io.File
import java.util.zip.ZipFile

/**
 * What a landscape declares about itself: its [type] ([PICTURE] for one made from a photo,
 * [NATIVE] for the app's own) and its [name].
 */
class LandscapeManifest(val type: String, val name: String?) {
    /**
     * The actions the landscape offers (app.scenario.SeasonalActionController switches them by
     * season and culture).
     */
    var requireActions = LandscapeActions(emptyList())

    companion object {
        const val PICTURE = "picture"
        const val NATIVE = "native"

        /**
         * A landscape file is a zip holding "manifest.json"; one without it counts as a picture.
         */
        fun read(file: File): LandscapeManifest {
            ZipFile(file).use { zip ->
                val entry = zip.getEntry("manifest.json") ?: return LandscapeManifest(PICTURE, null)
                val text = zip.getInputStream(entry).use { it.readBytes().decodeToString() }
                val json = Json.parseToJsonElement(text) as? JsonObject
                return LandscapeManifest(JsonUtils.getString(json, "type") ?: PICTURE, JsonUtils.getString(json, "name"))
            }
        }
    }
}
