/*
 * Shows a dialog with the stored message and asks for location permissions when OK is pressed.
 * Cancel and a back-cancel close it at once. OK closes it only after the permission result comes
 * back. Each of these paths dispatches onClose. Call setMessage before show, because show reads
 * the message only once.
 */
package host

import android.Manifest
import android.app.AlertDialog
import android.os.Build
import i18n.I18n
import permission.PermissionCallback
import permissionui.PermissionUiController
import rs.core.event.EventDispatcher
import rsandroid.LocationPermissions

/**
 * Tells why location access is needed all the time; OK asks for it under [requestCode].
 */
class PermissionDialog(private val controller: PermissionUiController, private val requestCode: Int) {
    val onClose = EventDispatcher()

    private var message = ""

    private var dialog: AlertDialog? = null

    fun setMessage(value: String) {
        message = value
    }

    fun show() {
        val builder = AlertDialog.Builder(controller.fragment.requireActivity())
        builder.setMessage(message)
        builder.setPositiveButton(I18n.translate("OK")) { _, _ -> request() }
        builder.setNegativeButton(I18n.translate("Cancel")) { _, _ -> close() }
        builder.setOnCancelListener { close() }
        dialog = builder.show()
    }

    private fun request() {
        var permissions = LocationPermissions.getPermissions()
        // From API 29 background location is a separate permission, so it is added to the
        // foreground set.
        if (Build.VERSION.SDK_INT >= 29) {
            permissions += Manifest.permission.ACCESS_BACKGROUND_LOCATION
        }
        controller.request(requestCode, permissions, object : PermissionCallback {
            // The result is not inspected; the dialog closes whether or not anything was granted.
            override fun onResult(grantResults: IntArray) {
                close()
            }
        })
    }

    private fun close() {
        dialog = null
        onClose.dispatch()
    }

    /**
     * Unlike close, this dismisses the dialog and drops the listeners without dispatching onClose.
     */
    fun dispose() {
        dialog?.dismiss()
        dialog = null
        onClose.removeAll()
    }
}
