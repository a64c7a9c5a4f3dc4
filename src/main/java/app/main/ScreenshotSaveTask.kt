package app.main

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import base.ContextProvider
import base.ErrorReporter
import platform.ThreadAssert
import graphics.BitmapCapture
import i18n.I18n as Localization
import rs.core.RsError
import rs.core.p
import rs.core.severe
import screen.BaseTask
import screen.Window
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ScreenshotSaveTask(private val window: Window, private val path: String, private var sizeMode: Int, private var preCaptureCallback: (() -> Unit)?) : BaseTask() {
    override fun doStart() {
        window.renderThread().post { runCapture() }
    }

    private fun runCapture() {
        if (isCancelled) return
        val bitmap = captureBitmap()
        ThreadAssert.mainThread().post { saveOnMainThread(bitmap) }
    }

    private fun saveOnMainThread(bitmap: Bitmap?) {
        if (isCancelled) return
        // captureBitmap returns null only when cancelled, so past the check above a bitmap is
        // expected; a null here throws IllegalStateException.
        checkNotNull(bitmap)
        saveBitmap(bitmap)
    }

    private fun saveBitmap(bitmap: Bitmap) {
        val context = ContextProvider.getContext()
        val outputFile: File
        if (path.startsWith("cache://")) {
            val fileName = path.substringAfter("cache://")
            outputFile = File("${checkNotNull(context.externalCacheDir ?: context.cacheDir)}/$fileName")
        } else {
            outputFile = File(path)
        }
        if (outputFile.exists()) {
            outputFile.delete()
        }
        try {
            p("exporting bitmap to " + outputFile.absolutePath)
            compressToFile(bitmap, Bitmap.CompressFormat.JPEG, 100, outputFile.absolutePath)
        } catch (e: Exception) {
            // A failed write ends the task with an error, without a URL.
            severe("file save error...\n" + e)
            bitmap.recycle()
            errorFinish(RsError("error", Localization.translate("Error")))
            return
        }
        // Recycled once written, so the bitmap must not be used after this.
        bitmap.recycle()
        if (needsUrl()) {
            val outFile = File(outputFile.absolutePath)
            val uri: String
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(outFile).toString()
            } else {
                try {
                    // The authority must match a FileProvider declared for the app, and the file
                    // must lie under one of its configured paths, otherwise this throws.
                    uri = FileProvider.getUriForFile(context, "yo.app.fileprovider", outFile).toString()
                } catch (e: IllegalArgumentException) {
                    val format = String.format("file=%s,exists=%b,isFile=%b", outFile.absolutePath, outFile.exists(), outFile.isFile)
                    ErrorReporter.report("Unable to share screenshot", format)
                    errorFinish(RsError("error", Localization.translate("Error")))
                    return
                }
            }
            setUrl(uri)
        }
        done()
    }

    @Throws(IOException::class)
    private fun compressToFile(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int, path: String) {
        FileOutputStream(path).use { fileOutputStream ->
            bitmap.compress(compressFormat, quality, fileOutputStream)
            fileOutputStream.flush()
        }
    }

    private fun captureBitmap(): Bitmap? {
        // Invoked on the render thread, before the stage size is read, so it runs before the
        // pixels are grabbed.
        preCaptureCallback?.invoke()
        val stageController = window.stageController()
        if (isCancelled) return null
        val stage = stageController.stage()
        val surfaceWidth = stage.getWidth()
        val surfaceHeight = stage.getHeight()
        // Size mode 2 captures a square of the surface width
        val captureHeight = if (sizeMode == 2) surfaceWidth else surfaceHeight
        val bitmap = BitmapCapture.capture(0, 0, surfaceWidth, captureHeight)
        if (isCancelled) return null
        // Marks the bitmap opaque; the JPEG output carries no alpha anyway.
        bitmap.setHasAlpha(false)
        return bitmap
    }
}
