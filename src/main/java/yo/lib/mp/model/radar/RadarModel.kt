/*
 * Loads the radar capabilities JSON on a background thread and publishes it as caps on the thread
 * that started the load. requestLoadTask() shares one task while it runs or after it succeeds, and
 * creates a new one after a failure. The returned task is not started here.
 */
package yo.lib.mp.model.radar

import distribution.ServerHost
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import platform.ThreadAssert
import rs.core.RsError
import rs.core.task.Task
import rs.core.thread.Threads
import java.net.URL
import kotlin.concurrent.thread

/**
 * The weather radar's capabilities (layers, times), loaded from the radar server once.
 */
class RadarModel {
    var caps: JsonObject? = null
        private set

    private var loadTask: Task? = null

    /**
     * The load that runs or has succeeded; after a failure, a new one.
     */
    fun requestLoadTask(): Task {
        val task = loadTask
        // An unfinished task is returned too, so concurrent callers share one download.
        if (task != null && (!task.isFinished || task.isSuccess)) return task
        return CapsLoadTask().also { loadTask = it }
    }

    private inner class CapsLoadTask : Task() {
        override fun doStart() {
            // Falls back to the main thread when the starting thread has no controller.
            val starter = ThreadAssert.currentController() ?: Threads.main
            val url = "http://radar." + ServerHost.getDomain() + "/caps.json"
            thread(name = "radar-caps") {
                try {
                    // A root that is not an object throws ClassCastException, which the catch
                    // reports as a load error.
                    val json = Json.parseToJsonElement(URL(url).readText()) as JsonObject
                    // caps is set on the starting thread before done(), so listeners read it
                    // there.
                    starter.post {
                        caps = json
                        done()
                    }
                } catch (e: Exception) {
                    starter.post { errorFinish(RsError("loadError", e.message)) }
                }
            }
        }
    }
}
