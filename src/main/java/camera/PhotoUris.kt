/*
 * Makes an empty temp JPEG in a photos folder under the cache and returns its FileProvider content
 * Uri, or null.
 */
package camera

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import rs.core.severe
import java.io.File

object PhotoUris {
    fun create(context: Context): Uri? {
        return try {
            val dir = File(context.cacheDir, "photos")
            dir.mkdirs()
            val file = File.createTempFile("photo_", ".jpg", dir)
            FileProvider.getUriForFile(context, "yo.app.fileprovider", file)
        } catch (e: Exception) {
            // Any failure in making the folder, the file or the Uri is logged and gives null.
            severe(e)
            null
        }
    }
}
