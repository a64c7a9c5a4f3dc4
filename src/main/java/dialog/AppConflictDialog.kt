/*
 * Builds a translated alert saying two editions are installed and asking to uninstall one; its OK
 * button has no listener, so it only closes the alert.
 */
package dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import i18n.I18n

object AppConflictDialog {
    fun create(activity: Activity): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(I18n.translate("Two editions installed"))
            .setMessage(I18n.translate("Two editions of this app are installed. Please uninstall one of them."))
            .setPositiveButton(I18n.translate("OK"), null)
            .create()
    }
}
