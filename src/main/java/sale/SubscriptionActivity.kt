/*
 * A titled screen that offers subscriptions. It shows a text line and a product list that starts
 * empty. When the billing controller's SKU-details task finishes, one Buy button per product id is
 * added. Close finishes the activity, and the launch source travels in the intent extra.
 */
package sale

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidutil.TitleActivity
import i18n.I18n
import yo.lib.mp.model.YoModel

class SubscriptionActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Unlimited")

    /**
     * The products show once BillingController's SKU-details task has loaded; Buy asks the billing
     * service for one, then the purchases are loaded again.
     */
    override fun createContent(title: TextView): View {
        title.textSize = 24f
        val text = TextView(this)
        text.text = I18n.translate("No ads, every landscape and more.")
        val products = LinearLayout(this)
        products.orientation = LinearLayout.VERTICAL
        val billing = YoModel.billingController
        // With no billing controller nothing is requested, and the list stays empty.
        billing?.requestSkuDetailsTask(true) { task ->
            task.onFinishSignal.once {
                for (sku in billing.service.productIds) {
                    val buy = createButton("Buy") {
                        billing.service.openSubscriptionPage(sku)
                        // Starts loading the purchases again after the subscription page is
                        // opened.
                        billing.requestPurchases(null, true)
                    }
                    // Appends the product id to the button's current label.
                    buy.text = buy.text.toString() + " " + sku
                    products.addView(buy)
                }
            }
            task.start()
        }
        return createList(title, text, products, createButton("Close") { finish() })
    }

    companion object {
        const val EXTRA_SOURCE = "source"

        fun createIntent(context: Context, source: Int): Intent {
            return Intent(context, SubscriptionActivity::class.java).putExtra(EXTRA_SOURCE, source)
        }
    }
}
