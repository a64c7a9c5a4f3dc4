/*
 * Checks which result code the rewarded-video-with-fallback flow reports: it gives up after
 * waiting, shows a loaded video at once, or falls back to an interstitial when the video fails.
 * show() stands in for the screen, turning the model's show requests into calls on the ad owners.
 * The tests then close the shown ad to finish the flow.
 */
package yo.lib.mp.model.ad

import ads.AdNetworkProvider
import ads.NetworkAd
import app.main.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class RewardedVideoWithFallbackViewModelTest {
    /**
     * The result code from the most recent finish event.
     */
    private var result = 0

    /**
     * Sets whether the first provider in the queue fills.
     */
    private fun fill(value: Boolean) {
        (YoModel.ad.composeAdProviderQueue()[0] as AdNetworkProvider).fill = value
    }

    /**
     * Plays the screen's part: shows the ad the model asks for.
     */
    private fun show() = RewardedVideoWithFallbackViewModel().apply {
        onFinish.add { result = (it as RewardedVideoWithFallbackViewModel.FinishEvent).result.code }
        onShowRewardedVideo.add { YoModel.ad.rewardedVideoOwner.show() }
        onShowInterstitial.add { YoModel.ad.interstitialOwner.show() }
        show()
    }

    @Before
    @After
    fun setUp() {
        YoModel.ad = AdModel()
    }

    @Test
    fun nothingLoadedWaitsTenSecondsThenGivesUp() {
        val model = show()
        // A second show() on a model already showing throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { model.show() }
        idle(9000)
        assertEquals(0, result)
        idle(1000)
        // Nothing is loaded, so the model waits. The result is still 0 at 9 s and becomes 4 at 10
        // s.
        assertEquals(4, result)
    }

    @Test
    fun loadedVideoShowsAtOnce() {
        val owner = YoModel.ad.rewardedVideoOwner
        fill(true)
        owner.load()
        idle(1000)
        show()
        (owner.rewardedAd as NetworkAd).close(rewarded = true)
        // A video that is already loaded is shown at once. Closing it rewarded gives 1.
        assertEquals(1, result)
        owner.load()
        idle(1000)
        show()
        (owner.rewardedAd as NetworkAd).close(rewarded = false)
        // A second load and show, closed without the reward, gives 2.
        assertEquals(2, result)
    }

    @Test
    fun interstitialWhenTheVideoFails() {
        val interstitialOwner = YoModel.ad.interstitialOwner
        fill(true)
        // Only the interstitial is loaded while the provider fills. Filling is then switched off,
        // so the video load fails.
        interstitialOwner.load()
        idle(1000)
        fill(false)
        show()
        idle(1000)
        (interstitialOwner.interstitialAd as NetworkAd).close(rewarded = false)
        // Closing the fallback interstitial gives 3.
        assertEquals(3, result)
    }
}
