package yo.lib.mp.window

import app.main.ScreenshotSaveTask
import rs.core.task.CompositeTask
import screen.Window

/**
 * Saves a screenshot of the window to [path] (a "cache://" name or a file path); for sharing it
 * also gives the file a content URL.
 */
class ExportScreenshotFileTask(window: Window, path: String, mode: Int, preCapture: () -> Unit) : CompositeTask() {
    private val saveTask = ScreenshotSaveTask(window, path, mode, preCapture)

    val url: String?
        get() = saveTask.url

    fun setForSharing(value: Boolean) {
        saveTask.setUrlNeeded(value)
    }

    override fun doInit() {
        add(saveTask)
    }
}

class ScreenshotExporter(private val window: Window) {
    fun createExportTask(path: String, mode: Int, preCapture: () -> Unit): ExportScreenshotFileTask =
        ExportScreenshotFileTask(window, path, mode, preCapture)
}
