/*
 * Checks how the billing controller chooses the purchase that grants the license, reads an extra
 * store in a Russian locale, and applies a local discount. The results are read from the shared
 * YoModel billing model and license manager, so setUp clears the purchase state that an earlier
 * test may have left.
 */
package yo.lib.mp.model.billing

import app.main.idle
import billing.AndroidBillingService
import billing.BillingServiceFactory
import billing.Purchase
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import time.TimeUtils
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class BillingControllerTest {
    /**
     * Getters, so every read goes through the current YoModel singletons.
     */
    private val model get() = YoModel.billingModel

    private val licenseManager get() = YoModel.licenseManager

    @Before
    fun setUp() {
        // Clears the shared purchase state before each test.
        model.purchase = null
        model.werePurchasesUpdated = false
    }

    @Test
    fun theLastOwningPurchaseWinsUntilDetach() {
        val controller = BillingController()
        controller.start()
        idle()
        // Two subscriptions and one coin pack. The yearly plan comes later in the list and wins,
        // and the coin pack does not count as owning.
        val purchases = listOf("unlimited_monthly", "unlimited_yearly", "coins_100").map { Purchase(it, "play") }
        (controller.service as AndroidBillingService).setPurchases(purchases)
        idle()
        assertEquals("unlimited_yearly", model.purchase!!.sku)
        assertFalse(licenseManager.isFree())
        // Attaching to a different store id drops the current purchase, and the license becomes
        // free again.
        controller.attach("rustore_new")
        assertNull(model.purchase)
        assertTrue(licenseManager.isFree())
    }

    @Test
    fun aPlayBuildInRussiaAlsoReadsTheRustorePurchases() {
        val services = HashMap<String, AndroidBillingService>()
        val factory = YoModel.billingServiceFactory
        // Swaps in a factory that keeps every service it creates by id, so the test can feed
        // purchases to a chosen store.
        YoModel.billingServiceFactory = BillingServiceFactory { id -> AndroidBillingService(id).also { services[id] = it } }
        val locale = Locale.getDefault()
        // The Russian locale makes the controller read a second store as well.
        Locale.setDefault(Locale("ru", "RU"))
        try {
            val controller = BillingController()
            controller.start()
            idle()
            assertTrue(controller.isStarted)
            // A purchase made only in that second store becomes the model's purchase.
            services["rustore"]!!.setPurchases(listOf(Purchase("unlimited_yearly", "rustore")))
            idle()
            assertEquals("unlimited_yearly", model.purchase!!.sku)
            assertNotNull(model.findRuStoreSdkUpgradeInfo())
        } finally {
            // Restores the locale and factory, so the change does not reach other tests.
            Locale.setDefault(locale)
            YoModel.billingServiceFactory = factory
        }
    }

    @Test
    fun theLocalDiscountAppliesWhileUnexpired() {
        val discount = licenseManager.localDiscount
        discount.yearDiscountId = "yearly_40_off"
        // The discount expires one day, 86400000 ms, from now.
        discount.expirationGmt = TimeUtils.formatGmt(TimeUtils.gmtNow() + 86400000L)
        // change() makes the license manager re-read the discount, and it then reports sale mode.
        licenseManager.change()
        assertTrue(licenseManager.isSaleMode())
        // Clears the discount id after the test, because the discount object is shared.
        discount.yearDiscountId = null
    }
}
