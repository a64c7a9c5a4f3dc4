/*
 * Owns a popup window and closes it when disposed.
 */
package popup

import android.widget.PopupWindow

class PopupController(private val popupWindow: PopupWindow) {
    fun dispose() {
        popupWindow.dismiss()
    }
}
