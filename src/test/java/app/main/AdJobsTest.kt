/*
 * Checks the app's ad placements under Robolectric: the app-open ad, the native ad on the splash,
 * the interstitial shown on leaving, and none of them for a paying user. Each test starts from a
 * fresh AdModel and sets fill on the first provider of the composed queue so that it answers with
 * an ad. AppStart launches MainActivity and idles the looper, after which the test inspects
 * started activities, views, dialogs and the ad owners' state.
 */
package app.main

import ads.AdActivity
import ads.AdNetworkProvider
import ads.NetworkAd
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import billing.AndroidBillingService
import billing.Purchase
import host.YoHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import rs.core.MpLogger
import yo.app.R
import yo.core.options.YoOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.AdModel

@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    /**
     * Read on each access, because setUp replaces YoModel.ad around every test.
     */
    private val ad get() = YoModel.ad

    /**
     * Taken as the first entry of a newly composed provider queue on each read; tests set fill on
     * it before starting the app.
     */
    private val admob get() = ad.composeAdProviderQueue()[0] as AdNetworkProvider

    /**
     * Runs both before and after each test, so ad state from one test never reaches the next.
     */
    @Before
    @After
    fun setUp() {
        YoModel.ad = AdModel()
    }

    @Test
    fun theAppOpenAdThatFillsShowsOverTheAppUntilClosed() {
        // The first start, before fill is set, launches no ad activity; the second start, with
        // fill, does.
        assertNull(shadowOf(AppStart(idleMs = 3000).activity).nextStartedActivity)
        admob.fill = true
        var closed = 0
        ad.appOpenAdOwner.onAdClosed.add { closed++ }
        val app = AppStart(idleMs = 2000)
        val shown = shadowOf(app.activity).nextStartedActivity
        assertEquals(AdActivity::class.java.name, shown.component!!.className)
        // Builds the ad activity from the started intent and taps its close button, which must
        // fire onAdClosed once and leave the main activity running.
        Robolectric.buildActivity(AdActivity::class.java, shown).setup().get().findViewById<View>(android.R.id.closeButton).performClick()
        assertEquals(1, closed)
        assertFalse(ad.appOpenAdOwner.isLoadedUnexpired)
        assertFalse(app.activity.isFinishing)
        assertNotNull(app.arena)
    }

    @Test
    fun theNativeAdShowsInTheSplashUntilClosed() {
        YoOptions.setLastNativeSplashAdProviderId(null)
        admob.fill = true
        // A 100 ms answer delay makes the ad arrive after the start returns, so idleUntil polls
        // until the ad view turns visible.
        admob.answerDelayMs = 100
        // Frames follow the looper's clock, so the splash fades over 500 ms as on a device.
        ShadowChoreographer.setPaused(true)
        val app = AppStart(idleMs = 0)
        val adView = app.activity.findViewById<View>(R.id.splash_ad)
        app.idleUntil { adView.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, app.activity.findViewById<View>(R.id.splash_view).visibility)
        adView.performClick()
        assertTrue(MpLogger.recentLines().last().endsWith("splash ad clicked"))
        app.activity.findViewById<View>(R.id.splash_ad_close).performClick()
        assertEquals(View.GONE, adView.visibility)
        // Closing the ad hides it and begins loading the next one; the splash stays until another
        // second of looper time lets it fade.
        assertTrue(app.fragment.win.nativeSplashAdOwner!!.isLoading())
        idle(1000)
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.splash_view).visibility)
    }

    @Test
    fun backShowsTheExitAdThenLeaves() {
        admob.fill = true
        val app = AppStart(idleMs = 2000)
        app.leave()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming the exit dialog shows the interstitial, and the activity finishes only when
        // that ad is closed without reward.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        assertFalse(app.activity.isFinishing)
        (ad.interstitialOwner.interstitialAd as NetworkAd).close(rewarded = false)
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun aPayingUserGetsNoAdsAndLeavesAtOnce() {
        YoHost.whenReady {}
        // A yearly purchase plus 100 ms of idle makes the user a payer before the app starts; the
        // finally block removes it so later tests run unpaid.
        val service = YoModel.billingController!!.service as AndroidBillingService
        service.setPurchases(listOf(Purchase("unlimited_yearly", "play")))
        idle(100)
        try {
            admob.fill = true
            val app = AppStart(idleMs = 2000)
            assertNull(ad.appOpenAdOwner.ad)
            assertNull(app.fragment.win.nativeSplashAdOwner)
            // Even with the overflow menu open, a payer has neither a rewarded nor an interstitial
            // ad loaded.
            app.fragment.overflowMenuController.open(1)
            assertNull(ad.rewardedVideoOwner.rewardedAd)
            assertNull(ad.interstitialOwner.interstitialAd)
            app.leave()
            assertNull(ShadowDialog.getLatestDialog())
            assertTrue(app.activity.isFinishing)
        } finally {
            service.setPurchases(emptyList())
            idle(100)
        }
    }
}
