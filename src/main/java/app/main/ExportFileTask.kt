/*
 * Builds a landscape's file-sharing intent on a new thread, then finishes on the main thread. A
 * cancelled task ends silently, a failure ends with an export error, and a success leaves the
 * intent in resultIntent.
 */
package app.main

import android.content.Intent
import base.ContextProvider
import rs.core.RsError
import rs.core.severe
import rs.core.task.Task
import rs.core.thread.Threads
import yo.lib.mp.model.landscape.LandscapeInfo

class ExportFileTask(private val landscapeInfo: LandscapeInfo) : Task() {
    var resultIntent: Intent? = null
        private set

    override fun doStart() {
        Thread {
            val intent = try {
                ShareController.buildFileIntent(ContextProvider.getContext(), landscapeInfo)
            } catch (e: Exception) {
                severe(e)
                null
            }
            Threads.main.post { finishOnMain(intent) }
        }.start()
    }

    private fun finishOnMain(intent: Intent?) {
        // A task cancelled while the thread ran neither stores the intent nor calls done.
        if (isCancelled) {
            return
        }
        if (intent == null) {
            errorFinish(RsError("export", "Landscape export failed"))
            return
        }
        resultIntent = intent
        done()
    }
}
