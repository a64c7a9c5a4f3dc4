package yo.lib.mp.model.storage

import platform.Platform
import java.io.File

/**
 * Where the model keeps its files.
 */
object YoStorage {
    /**
     * Landscapes opened from files, inside the app's files dir.
     */
    fun getLandscapeDir(): File = File(Platform.getAppContext().filesDir, "landscapes")
}
