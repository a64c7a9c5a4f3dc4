package billing

import rs.core.event.EventDispatcher
import rs.core.task.Task

/**
 * A store's billing client, such as Play's, RuStore's or Huawei's, known by its service id.
 */
interface BillingService {
    val id: String

    /**
     * The products whose details the service loads.
     */
    var productIds: List<String>

    /**
     * The purchases of the last load.
     */
    val purchases: List<Purchase>

    val hasUserTriedIntroductorySubscription: Boolean

    /**
     * Dispatched when the purchases change: after a load, or when the store reports a purchase.
     */
    val onPurchasesUpdated: EventDispatcher

    /**
     * Connects to the store, then calls back telling whether billing is ready.
     */
    fun connect(callback: (isReady: Boolean) -> Unit)

    /**
     * Loads the purchases of subscriptions or of in-app products.
     */
    fun requestPurchases(listener: PurchaseListener?, isSubscription: Boolean)

    fun createSkuDetailsTask(isSubscription: Boolean): Task

    fun isDiscountStillGranted(): Boolean

    fun openSubscriptionPage(sku: String)
}
