package dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

/**
 * Names the missing part of the installation; OK closes the app, which cannot run without it.
 */
object ResourceErrorDialog {
    fun create(activity: Activity, resourceName: String): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle("The app cannot be launched")
            .setMessage("Resource not found: $resourceName\nPlease reinstall the app.")
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ -> activity.finish() }
            .create()
    }
}
