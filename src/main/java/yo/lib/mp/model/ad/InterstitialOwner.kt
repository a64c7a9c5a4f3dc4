/*
 * Loads one interstitial at a time from the ad model's provider queue and shows it, dispatching
 * onClosed when it is dismissed. A failed load moves to the next provider and retries on its own,
 * stopping once the index wraps back to the first one. A success leaves the index in place, so
 * later loads start from that provider.
 */
package yo.lib.mp.model.ad

import ads.AdLoadCallback
import ads.AdShowCallback
import ads.FullScreenAd
import rs.core.event.ValueSignal
import yo.lib.mp.model.YoModel

/**
 * Each load() asks the providers in turn until one fills or all have answered.
 */
class InterstitialOwner(val admobUnitId: String) {
    val onClosed = ValueSignal<Any?>()

    var interstitialAd: FullScreenAd? = null
        private set

    private var loading = false

    /**
     * Index into adProviderQueue of the provider the next load() asks.
     */
    private var providerIndex = 0

    private val adProviderQueue by lazy { YoModel.ad.composeAdProviderQueue() }

    private val adLoadCallback = object : AdLoadCallback {
        override fun onAdLoaded() {
            loading = false
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            loading = false
            interstitialAd = null
            providerIndex = (providerIndex + 1) % adProviderQueue.size
            // With two providers, a failure at 0 gives 1 and retries, and a failure at 1 gives 0
            // and stops.
            if (providerIndex != 0 && YoModel.ad.canRequestAds) load()
        }
    }

    fun isLoading() = loading

    fun isLoaded() = interstitialAd?.isLoaded == true

    fun load() {
        // Both checks throw IllegalStateException, so callers test canRequestAds and isLoading()
        // first.
        check(YoModel.ad.canRequestAds)
        check(!loading) { "Attempt to load while loading" }
        loading = true
        interstitialAd = adProviderQueue[providerIndex].createInterstitialAd(admobUnitId, adLoadCallback)
    }

    fun show() {
        interstitialAd!!.show(object : AdShowCallback {
            override fun onAdDismissed() {
                interstitialAd = null
                onClosed.dispatch(null)
            }
        })
    }
}
