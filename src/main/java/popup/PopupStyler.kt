/*
 * Sets a popup window's elevation from one shared helper.
 */
package popup

import android.widget.PopupWindow

object PopupStyler {
    fun setElevation(popupWindow: PopupWindow, elevation: Float) {
        popupWindow.elevation = elevation
    }
}
