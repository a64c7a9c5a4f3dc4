package rs.core.task

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import platform.ThreadAssert
import rs.core.RsError
import rs.core.severe
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Reads the JSON at [url] off the main thread and hands it to [onLoaded] on the main thread, null
 * when the server has nothing there (404). A failure is logged and finishes the task with an error.
 */
abstract class JsonLoadTask(private val url: String) : Task() {

    override fun doStart() {
        thread(isDaemon = true) {
            val result = runCatching {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                try {
                    if (connection.responseCode == HttpURLConnection.HTTP_NOT_FOUND) null
                    else Json.parseToJsonElement(connection.inputStream.bufferedReader().readText())
                } finally {
                    connection.disconnect()
                }
            }
            ThreadAssert.main().post { afterLoad(result) }
        }
    }

    private fun afterLoad(result: Result<JsonElement?>) {
        if (isFinished) return
        val json = result.getOrElse {
            severe(javaClass.simpleName + " error: $it")
            errorFinish(RsError("error", it.message))
            return
        }
        onLoaded(json)
        done()
    }

    protected abstract fun onLoaded(json: JsonElement?)

    companion object {
        private const val TIMEOUT_MS = 15000
    }
}
