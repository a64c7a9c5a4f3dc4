package landscapeload

import android.net.Uri
import content.ContentInfos
import i18n.I18n
import platform.Platform
import rs.core.RsError
import rs.core.task.Task
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.storage.YoStorage
import java.io.File
import java.io.IOException

/**
 * Opens the landscape file at [uri]: a copy goes into the landscape dir (a local file there is
 * read in place) and the landscape joins [LandscapeInfoCollection] as [info].
 */
class LandscapeLoadTask(val uri: Uri) : Task() {
    var info: LandscapeInfo? = null
        private set

    override fun doStart() {
        try {
            val file = copyToLandscapeDir()
            val info = LandscapeInfo(Uri.fromFile(file).toString(), LandscapeManifest.read(file))
            LandscapeInfoCollection.put(info)
            this.info = info
            done()
        } catch (e: IOException) {
            errorFinish(RsError("loadError", I18n.translate("Landscape load error")))
        }
    }

    private fun copyToLandscapeDir(): File {
        val dir = YoStorage.getLandscapeDir()
        val path = uri.path
        if (uri.scheme == "file" && path != null && File(path).parentFile == dir) return File(path)
        dir.mkdirs()
        val file = File(dir, findName())
        val resolver = Platform.getAppContext().contentResolver
        val input = resolver.openInputStream(uri) ?: throw IOException("No content at $uri")
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        return file
    }

    /**
     * The file's own name, or one made from the time.
     */
    private fun findName(): String {
        val name = if (uri.scheme == "content") ContentInfos.parse(uri.toString())?.name else null
        return (name ?: uri.lastPathSegment)?.let { File(it).name } ?: ("landscape_" + System.currentTimeMillis() + ".yla")
    }
}
