package yo.lib.mp.model.landscape

import kotlinx.serialization.json.Json
import platform.ThreadAssert
import rs.core.RsError
import rs.core.json.JsonUtils
import rs.core.severe
import rs.core.task.Task
import yo.lib.mp.model.YoModel
import java.net.URL
import kotlin.concurrent.thread

/**
 * Asks the landscape server for a random landscape off the main thread and hands its id to the
 * random landscape controller on the main thread.
 */
class DownloadRandomLandscapeManifestTask : Task() {

    override fun doStart() {
        val baseUrl = LandscapeServer.getLandscapeBaseUrl() + "/"
        thread(isDaemon = true) {
            val result = runCatching {
                val manifest = Json.parseToJsonElement(URL(baseUrl + "random").readText())
                baseUrl + (JsonUtils.getString(manifest, "id") ?: throw IllegalStateException("manifest without id"))
            }
            ThreadAssert.main().post { onLoaded(result) }
        }
    }

    private fun onLoaded(result: Result<String>) {
        val id = result.getOrElse {
            severe("DownloadRandomLandscapeManifestTask error: $it")
            errorFinish(RsError("error", it.message))
            return
        }
        YoModel.landscapeManager.randomController.onNextReady(id)
        done()
    }
}
