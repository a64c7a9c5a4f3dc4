// Stands in for the stores' billing clients (Google Play Billing, RuStore billing, Huawei IAP):
// there is no store on this host, so each service connects and answers, asynchronously, that the
// user owns no purchases and that no product has details. Only a test's own call to setPurchases
// gives it a purchase.
package billing

import rs.core.event.EventDispatcher
import rs.core.p
import rs.core.task.DelayTask
import rs.core.task.Task
import rs.core.thread.Threads
import rs.lib.android.billing.IAndroidBillingService

class AndroidBillingService(override val id: String) : IAndroidBillingService {
    override var productIds: List<String> = emptyList()

    override var purchases: List<Purchase> = emptyList()
        private set

    override val hasUserTriedIntroductorySubscription: Boolean
        get() = purchases.any { it.isTrial }

    override val onPurchasesUpdated = EventDispatcher()

    override fun connect(callback: (isReady: Boolean) -> Unit) {
        Threads.main.post { callback(true) }
    }

    override fun requestPurchases(listener: PurchaseListener?, isSubscription: Boolean) {
        Threads.main.post {
            listener?.invoke(purchases, null)
            onPurchasesUpdated.dispatch()
        }
    }

    override fun createSkuDetailsTask(isSubscription: Boolean): Task = DelayTask(0)

    override fun isDiscountStillGranted(): Boolean = !hasUserTriedIntroductorySubscription

    override fun openSubscriptionPage(sku: String) {
        p("AndroidBillingService", "openSubscriptionPage($sku): no store on this host")
    }

    /**
     * For tests: the store reports these purchases, as after a purchase flow.
     */
    fun setPurchases(list: List<Purchase>) {
        purchases = list
        Threads.main.post { onPurchasesUpdated.dispatch() }
    }
}
