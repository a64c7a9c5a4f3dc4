/*
 * Shows a translated sale alert whose Buy button starts SubscriptionActivity for a result with
 * request code 23.
 */
package sale

import android.app.Activity
import android.app.AlertDialog
import i18n.I18n

object SaleDialog {
    fun showSale(activity: Activity, isModal: Boolean) {
        // When isModal is true, back and outside touches do not dismiss the dialog.
        AlertDialog.Builder(activity)
            .setTitle(I18n.translate("Sale"))
            .setMessage(I18n.translate("Unlimited at a discount, for a limited time."))
            .setCancelable(!isModal)
            .setPositiveButton(I18n.translate("Buy")) { _, _ -> showUpgrade(activity, 0, UPGRADE_REQUEST_CODE) }
            .setNegativeButton(I18n.translate("Close"), null)
            .show()
    }

    fun showUpgrade(activity: Activity, source: Int, requestCode: Int) {
        @Suppress("DEPRECATION")
        activity.startActivityForResult(SubscriptionActivity.createIntent(activity, source), requestCode)
    }

    private const val UPGRADE_REQUEST_CODE = 23
}
