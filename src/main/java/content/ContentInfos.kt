/*
 * Builds a ContentInfo for a URI string by asking the app's content resolver for the MIME type and
 * the display name; a lookup that throws a SecurityException counts as unknown.
 */
package content

import android.net.Uri
import android.provider.OpenableColumns
import platform.Platform

object ContentInfos {
    /**
     * Asks the content's provider; null when it tells neither a type nor a name.
     */
    fun parse(url: String): ContentInfo? {
        val uri = Uri.parse(url)
        val resolver = Platform.getAppContext().contentResolver
        val mimeType = try {
            resolver.getType(uri)
        } catch (e: SecurityException) {
            null
        }
        var name: String? = null
        try {
            // Only the first row's first column is read; a null or empty cursor leaves the name
            // null, and use closes the cursor.
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) name = cursor.getString(0)
            }
        } catch (e: SecurityException) {
        }
        if (mimeType == null && name == null) return null
        return ContentInfo(mimeType, name)
    }
}
