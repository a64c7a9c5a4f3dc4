/*
 * Shows a translated help dialog over the fragment's activity and reports its closing on onClose.
 * open keeps a reference to the dialog, and dismissing it clears that reference before
 * dispatching. dispose removes the listeners first, so the dismiss it triggers notifies no one.
 */
package help

import android.app.AlertDialog
import app.main.MainFragment
import i18n.I18n
import rs.core.event.ValueSignal

class HelpController(private val fragment: MainFragment) {
    val onClose = ValueSignal<Any?>()
    private var dialog: AlertDialog? = null

    fun open() {
        val dialog = AlertDialog.Builder(fragment.requireActivity())
            .setTitle(I18n.translate("Help"))
            .setMessage(I18n.translate("Open the menu to choose a location, the weather settings and a landscape."))
            .setPositiveButton(I18n.translate("OK"), null)
            .create()
        dialog.setOnDismissListener {
            this.dialog = null
            onClose.dispatch(null)
        }
        this.dialog = dialog
        dialog.show()
    }

    fun dispose() {
        onClose.removeAll()
        dialog?.dismiss()
        dialog = null
    }
}
