package app.main

import ads.AdNetworkProvider
import ads.NetworkAd
import android.app.AlertDialog
import android.content.DialogInterface
import billing.AndroidBillingService
import billing.Purchase
import host.YoHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import yo.core.options.YoOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.AdModel

@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    private val ad get() = YoModel.ad

    @Before
    fun setUp() {
        YoModel.ad = AdModel()
        (ad.composeAdProviderQueue()[0] as AdNetworkProvider).fill = true
    }

    @After
    fun reset() {
        YoModel.ad = AdModel()
    }

    @Test
    fun launchLoadsTheSplashAdsOfAFreeUser() {
        YoOptions.setLastNativeSplashAdProviderId(null)
        AppStart(idleMs = 2000)
        assertTrue(ad.appOpenAdOwner.isLoadedUnexpired)
        assertEquals("admob", YoOptions.lastNativeSplashAdProviderId())
    }

    @Test
    fun backShowsTheExitAdThenLeaves() {
        val app = AppStart(idleMs = 2000)
        app.leave()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        assertFalse(app.activity.isFinishing)
        (ad.interstitialOwner.interstitialAd as NetworkAd).close(rewarded = false)
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun aPayingUserGetsNoAdsAndLeavesAtOnce() {
        YoHost.whenReady {}
        val service = YoModel.billingController!!.service as AndroidBillingService
        service.setPurchases(listOf(Purchase("unlimited_yearly", "play")))
        idle(100)
        try {
            val app = AppStart(idleMs = 2000)
            assertFalse(ad.appOpenAdOwner.isLoadedUnexpired)
            app.fragment.overflowMenuController.open(1)
            assertFalse(ad.rewardedVideoOwner.isLoading)
            app.leave()
            assertNull(ShadowDialog.getLatestDialog())
            assertTrue(app.activity.isFinishing)
        } finally {
            service.setPurchases(emptyList())
            idle(100)
        }
    }
}
