/*
 * Decides whether a MIME type or the file name in a URI stands for an image.
 */
package rs.core.file

import android.net.Uri
import android.webkit.MimeTypeMap

object FileTypes {
    fun isImageMimeType(mimeType: String?): Boolean = mimeType != null && mimeType.startsWith("image/")

    /**
     * Judges by the file extension of the last path segment.
     */
    fun isImage(uri: Uri): Boolean {
        val name = uri.lastPathSegment ?: return false
        // A name with no dot gives an empty extension and so false; e.g. "photo.JPG" gives "jpg",
        // which maps to image/jpeg.
        val extension = name.substringAfterLast('.', "").lowercase()
        if (extension.isEmpty()) return false
        return isImageMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))
    }
}
