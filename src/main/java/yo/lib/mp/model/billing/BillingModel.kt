package yo.lib.mp.model.billing

import billing.Purchase
import yo.lib.mp.model.YoModel

/**
 * The purchase state that the billing controller found; apply() hands it to the licence.
 */
class BillingModel {

    val lifetimeSku = "unlimited_lifetime"

    var purchase: Purchase? = null

    var hasUserTriedIntroductorySubscription = false

    var werePurchasesUpdated = false

    /**
     * The billing service the user chose; null lets the controller pick the store's preferred one.
     */
    var selectedServiceId: String? = null

    fun apply() {
        YoModel.licenseManager.change()
    }

    /**
     * A subscription that no longer renews: the unlimited lasts only until its period ends.
     */
    fun isTemporaryUnlimitedUser(): Boolean {
        val purchase = purchase ?: return false
        return purchase.sku != lifetimeSku && !purchase.isAutoRenewing
    }

    /**
     * A purchase made through the legacy RuStore SDK ("rustore") moves to the new one.
     */
    fun findRuStoreSdkUpgradeInfo(): RuStoreSdkUpgradeInfo? {
        val purchase = purchase ?: return null
        return if (purchase.serviceId == "rustore") RuStoreSdkUpgradeInfo(purchase) else null
    }
}
