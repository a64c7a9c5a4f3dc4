package app.main

import ads.AdNetworkProvider
import ads.NetworkAd
import android.app.AlertDialog
import android.content.DialogInterface
import app.main.AppLaunch.fragmentOf
import app.main.AppLaunch.idle
import app.main.AppLaunch.launch
import app.main.AppLaunch.leave
import billing.AndroidBillingService
import billing.Purchase
import host.YoHost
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

    @Test
    fun launchLoadsTheSplashAdsOfAFreeUser() {
        YoOptions.setLastNativeSplashAdProviderId(null)
        launch()
        assertTrue(ad.appOpenAdOwner.isLoadedUnexpired)
        assertEquals("admob", YoOptions.lastNativeSplashAdProviderId())
    }

    @Test
    fun backShowsTheExitAdThenLeaves() {
        val activity = launch()
        leave(activity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        assertFalse(activity.isFinishing)
        (ad.interstitialOwner.interstitialAd as NetworkAd).close(rewarded = false)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun openingTheOverflowMenuPreloadsTheRewardedVideo() {
        fragmentOf(launch()).overflowMenuController.open(1)
        assertTrue(ad.rewardedVideoOwner.isLoading)
    }

    @Test
    fun aPayingUserGetsNoAdsAndLeavesAtOnce() {
        YoHost.whenReady {}
        val service = YoModel.billingController!!.service as AndroidBillingService
        service.setPurchases(listOf(Purchase("unlimited_yearly", "play")))
        idle(100)
        try {
            val activity = launch()
            assertFalse(ad.appOpenAdOwner.isLoadedUnexpired)
            fragmentOf(activity).overflowMenuController.open(1)
            assertFalse(ad.rewardedVideoOwner.isLoading)
            leave(activity)
            assertNull(ShadowDialog.getLatestDialog())
            assertTrue(activity.isFinishing)
        } finally {
            service.setPurchases(emptyList())
            idle(100)
        }
    }
}
