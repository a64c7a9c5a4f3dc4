/*
 * Stands in for the ad networks' SDKs (AdMob and the like) behind ads.AdProvider. Every request is
 * answered "no fill" (code 3) a second later on the main thread, as an SDK calls back after its
 * network round trip: ads are requested and none arrives. Only a test's own call (fill = true)
 * makes the requests that follow fill; a test's own answerDelayMs sets the round trip.
 */
package ads

import common.AdContext
import rs.core.thread.Threads

class AdNetworkProvider(override val id: String) : AdProvider {
    var fill = false

    var answerDelayMs = ANSWER_DELAY_MS

    private var appOpenAd: AppOpenAd? = null

    override val loadAppOpenAdMethod: (() -> AppOpenAd?)? = { appOpenAd }

    override fun loadAppOpenAd(unitId: String, callback: AdLoadCallback) {
        request({ appOpenAd = it; callback.onAdLoaded() }, callback::onAdFailedToLoad)
    }

    override fun createRewardedAd(unitId: String, callback: AdLoadCallback): RewardedAd =
        request({ callback.onRewardedAdLoaded() }, callback::onRewardedAdFailedToLoad)

    override fun createInterstitialAd(unitId: String, callback: AdLoadCallback): FullScreenAd =
        request({ callback.onAdLoaded() }, callback::onAdFailedToLoad)

    override fun createNativeAd(context: AdContext, unitId: String, callback: AdLoadCallback): Ad =
        request({ callback.onAdLoaded() }, callback::onAdFailedToLoad)

    private fun request(loaded: (NetworkAd) -> Unit, failed: (Int) -> Unit): NetworkAd {
        val ad = NetworkAd()
        val filled = fill
        Threads.main.postDelayed({
            if (filled) {
                ad.isLoaded = true
                loaded(ad)
            } else {
                failed(NO_FILL)
            }
        }, answerDelayMs)
        return ad
    }

    companion object {
        const val NO_FILL = 3
        const val ANSWER_DELAY_MS = 1000L
    }
}
