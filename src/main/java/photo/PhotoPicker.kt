/*
 * Builds an intent that lets the user pick an openable image.
 */
package photo

import android.content.Intent

object PhotoPicker {
    fun createPickIntent(): Intent {
        return Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
    }
}
