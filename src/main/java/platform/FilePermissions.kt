package platform

import android.app.Activity
import android.net.Uri
import java.io.File

object FilePermissions {
    /**
     * Whether the app may read the file behind a file:// [uri] now.
     */
    fun canRead(activity: Activity, uri: Uri): Boolean = File(checkNotNull(uri.path)).canRead()
}
