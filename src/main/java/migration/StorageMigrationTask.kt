/*
 * Runs the landscape migration as a Task: doStart copies each plain file of the landscape
 * directory into a new document under the granted tree URI, then marks the storage migrated and
 * finishes. isRequired says whether a start is needed: the storage is initialized, not yet
 * migrated, and holds at least one file.
 */
package migration

import android.provider.DocumentsContract
import platform.Platform
import platform.ThreadAssert
import rs.core.RsError
import rs.core.task.Task
import rs.core.thread.Threads
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Copies the landscapes opened before into the storage folder the user granted, once. The
 * copying runs on a thread of its own; the end is reported on the thread that started the task.
 */
class StorageMigrationTask : Task() {
    override fun doStart() {
        // Captured before the thread starts so that done() or errorFinish() run on the caller's
        // thread; the main thread serves when no controller is current.
        val starter = ThreadAssert.currentController() ?: Threads.main
        val tree = checkNotNull(YoStorage.landscapeStorage.getStorageFolder())
        thread(name = "storage-migration") {
            try {
                val resolver = Platform.getAppContext().contentResolver
                val parent = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
                for (file in listFiles()) {
                    val document = DocumentsContract.createDocument(resolver, parent, "application/octet-stream", file.name)
                        ?: throw IOException("Cannot create " + file.name)
                    val output = resolver.openOutputStream(document) ?: throw IOException("Cannot write " + file.name)
                    output.use { out -> file.inputStream().use { it.copyTo(out) } }
                }
                starter.post {
                    YoStorage.landscapeStorage.setMigrated(true)
                    done()
                }
            } catch (e: Exception) {
                starter.post { errorFinish(RsError("migrationError", e.message)) }
            }
        }
    }

    companion object {
        private fun listFiles() = YoStorage.getLandscapeDir().listFiles()?.filter { it.isFile }.orEmpty()

        fun isRequired(): Boolean {
            val storage = YoStorage.landscapeStorage
            return storage.isInitialized() && !storage.isMigrated() && listFiles().isNotEmpty()
        }
    }
}
