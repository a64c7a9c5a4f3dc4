/*
 * Stores the granted document tree folder and a migrated flag in the "landscapeStorage" object of
 * the options file. The single instance is made lazily on first access through
 * YoStorage.landscapeStorage, and attaching at construction reads its saved values then. Every
 * change is written through YoOptions.apply().
 */
package yo.lib.mp.model

import android.content.Intent
import android.net.Uri
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import platform.Platform
import rs.core.json.JsonUtils
import yo.core.options.OptionsNode
import yo.core.options.YoOptions
import yo.lib.mp.model.storage.YoStorage

/**
 * The folder the user granted for landscapes (a document tree), and whether the landscapes
 * opened before were copied there.
 */
class LandscapeStorage : OptionsNode("landscapeStorage") {
    private var folder: String? = null

    private var isMigrated = false

    init {
        YoOptions.attach(this)
    }

    fun isInitialized(): Boolean = folder != null

    fun getStorageFolder(): Uri? = folder?.let { Uri.parse(it) }

    /**
     * The folder is there while the app still holds its granted access.
     */
    fun isStorageDirAvailable(): Boolean {
        val uri = getStorageFolder() ?: return false
        // A stored folder isn't enough: a persisted permission for that exact URI must still
        // include write access.
        return Platform.getAppContext().contentResolver.persistedUriPermissions.any { it.uri == uri && it.isWritePermission }
    }

    fun isMigrated(): Boolean = isMigrated

    fun setMigrated(value: Boolean) = setAndApply(::isMigrated, value)

    /**
     * A new folder has none of the landscapes yet.
     */
    fun setStorageFolder(value: String) {
        // Setting the same folder again leaves the migrated flag as it is.
        if (folder == value) return
        folder = value
        isMigrated = false
        invalidate()
        YoOptions.apply()
    }

    fun forgetCurrentStorageFolder() {
        val uri = getStorageFolder() ?: return
        val resolver = Platform.getAppContext().contentResolver
        // Released only while a persisted grant for the URI is held; the migrated flag is kept,
        // and the next different folder set clears it.
        if (resolver.persistedUriPermissions.any { it.uri == uri }) {
            resolver.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        folder = null
        invalidate()
        YoOptions.apply()
    }

    override fun doReadJson(json: JsonObject?) {
        folder = JsonUtils.getString(json, "folder")
        isMigrated = JsonUtils.getBoolean(json, "migrated", false)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtils.putString(parent, "folder", folder)
        JsonUtils.putBooleanWithDefault(parent, "migrated", isMigrated, false)
    }
}

/**
 * Lazy, so only one node is built and attached to the options tree.
 */
private val storage by lazy { LandscapeStorage() }

val YoStorage.landscapeStorage: LandscapeStorage
    get() = storage
