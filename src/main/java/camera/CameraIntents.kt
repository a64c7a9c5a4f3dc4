/*
 * Builds an image-capture intent that asks a camera app to write its picture to a given Uri.
 */
package camera

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

object CameraIntents {
    /**
     * Null when no camera app can take the picture.
     */
    fun createTakePictureIntent(activity: Activity, output: Uri): Intent? {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output)
        // The grant flags let the app that handles the intent read and write the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (intent.resolveActivity(activity.packageManager) == null) {
            return null
        }
        return intent
    }
}
