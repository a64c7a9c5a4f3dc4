/*
 * Covers billing from the main screen: the controller started with the app and its two product
 * ids, and purchases asked for again on resume. It also covers the routes into
 * SubscriptionActivity from the menu and from settings, and the local discount that an app URL
 * grants. The stub store holds no purchase, so the licence stays free throughout.
 */
package app.main

import android.content.Intent
import android.net.Uri
import distribution.ServerHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.core.event.EventListener
import sale.SubscriptionActivity
import time.TimeUtils
import yo.activity.MainActivity
import yo.host.ui.options.SettingsActivity
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class BillingJobsTest {
    @Test
    fun billingStartsWithTheAppAndTheLicenceStaysFree() {
        val app = AppStart()
        val billing = YoModel.billingController!!
        assertTrue(billing.isStarted)
        assertEquals("play", billing.service.id)
        assertEquals(listOf("unlimited_monthly", "unlimited_yearly"), billing.service.productIds)
        assertTrue(YoModel.licenseManager.isFree())
        // Purchases made in the store while the app was away are asked for again on resume.
        YoModel.billingModel.werePurchasesUpdated = false
        // Clearing the flag first lets the assertion after pause and resume show that resume
        // itself queried purchases again.
        app.controller.pause().resume()
        idle(100)
        assertTrue(YoModel.billingModel.werePurchasesUpdated)
    }

    @Test
    fun buyUnlimitedAndSettingsActionOneOpenTheSubscription() {
        // Created, started and resumed but not visible, with 0 ms of idle, so the subscription
        // request just below starts no activity.
        val app = AppStart(Robolectric.buildActivity(MainActivity::class.java).create().start().resume(), 0)
        val activity = app.activity
        val fragment = app.fragment
        fragment.openSubscriptionActivity(0)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        app.controller.visible()
        idle(1000)

        app.tapItem("buy_unlimited")
        val upgrade = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SubscriptionActivity::class.java.name, upgrade.intent.component!!.className)
        // The menu item starts the subscription screen with request code 23, the code the listener
        // below counts results for.
        assertEquals(23, upgrade.requestCode)

        app.tapItem("settings")
        // Tapping Buy Unlimited in settings and handing its result back opens the subscription
        // screen, which the next answerIn then handles.
        app.answerIn<SettingsActivity> { it.tap("Buy Unlimited") }
        var results = 0
        fragment.activityResultController.addListener(23, EventListener { results++ })
        app.answerIn<SubscriptionActivity> {
            // The store knows no purchase: the licence stays free after the purchases are asked for again.
            YoModel.billingModel.werePurchasesUpdated = false
            it.tap("Buy unlimited_yearly")
            assertTrue(YoModel.billingModel.werePurchasesUpdated)
            assertTrue(YoModel.licenseManager.isFree())
            it.tap("Close")
        }
        // Only the subscription screen's result reaches the code-23 listener, exactly once.
        assertEquals(1, results)
    }

    @Test
    fun theAppUrlOfThePhotoEventGrantsTheLocalDiscountUntilItsExpiry() {
        val url = "https://app." + ServerHost.getDomain() + "/?event_id=user_photo_rustore_2023"
        // The app starts with a view intent for this URL and idles 2 s, by which time the discount
        // must be granted.
        AppStart(Intent(Intent.ACTION_VIEW, Uri.parse(url), RuntimeEnvironment.getApplication(), MainActivity::class.java), 2000)
        val licenseManager = YoModel.licenseManager
        val discount = licenseManager.localDiscount
        assertEquals("yearly_40_off", discount.yearDiscountId)
        assertEquals(TimeUtils.makeGmt(2023, 6, 29), TimeUtils.parseGmt(discount.expirationGmt))
        assertFalse(licenseManager.isSaleMode())
        // Cleared at the end because the licence manager is shared, so the discount would
        // otherwise carry into later tests.
        discount.yearDiscountId = null
    }
}
