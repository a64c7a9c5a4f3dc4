/*
 * Loads rewarded ads from a queue of ad providers, creating the ad from the current provider with
 * one shared callback that reports success or failure. A failed load advances to the next provider
 * and reloads until the queue is back at its start position. When offline it waits for a
 * connection, and for error codes 0 and 2 it may start an auto repeater that calls load again.
 * Listeners get outcomes through the four signals, and dispose removes them together with any
 * connection wait or repeater.
 */
package yo.lib.mp.model.ad

import util.AutoRepeater
import platform.Platform
import network.NetworkMonitor as ConnectionMonitor
import rs.core.event.ConnectionListener
import rs.core.event.ValueSignal
import rs.core.printLog
import ads.AdLoadCallback
import ads.AdProvider
import ads.RewardedAd
import yo.core.options.YoOptions
import yo.lib.mp.model.YoModel

/**
 * A multi-provider owner and controller for AdMob rewarded video. It's an interface to use rewarded video
 * regardless of used ad providers.
 */
abstract class RewardedVideoOwner(
        val admobUnitId: String,
) {
    var isLoading = false
        private set

    /**
     * True only while onConnectionChange is registered, so load and dispose remove the listener
     * only in that case.
     */
    var isWaitingForConnectionToLoad = false

    private val autoRepeaterToLoad =
            AutoRepeater {
                autoRepeatLoad()
            }

    /**
     * Starts at 0, which is also the code the failure callback treats as an internal error.
     */
    var lastLoadError = 0
        private set
    var currentAdProviderIndex = 0
    var startAdProviderIndex = 0

    var isRewarded: Boolean = false
        protected set


    val onAdLoaded = ValueSignal<Any?>()
    val onAdLoadError = ValueSignal<Any?>()
    val onRewarded = ValueSignal<Any?>()
    val onAdClosed = ValueSignal<Any?>()

    /**
     * Built on first access through currentAdProvider, possibly overwriting both indices with the
     * position of the saved provider id; searching backwards picks the highest matching index, and
     * a changed id list clears that id so loading starts at 0.
     */
    private val adProviderQueue: Array<AdProvider> by lazy {
        val arr = YoModel.ad.composeAdProviderQueue()
    /* make spec to check if ad provider list is changed,
        as a result if it is, we update our options and reset last used ad index
        */
        val spec = arr.joinToString(",") { providerIdOf(it) }
        if (YoOptions.rewardedAdProviderSpec() != spec) {
            YoOptions.setRewardedAdProviderSpec(spec)
            YoOptions.setLastRewardedAdProviderId(null)
        }
        // Start from the provider that was used last time
        val lastId = YoOptions.lastRewardedAdProviderId()
        for (i in arr.indices.reversed()) {
            val adProvider = arr[i]
            if (adProvider.id != lastId) continue
            currentAdProviderIndex = i
            startAdProviderIndex = i
            break
        }
        arr
    }

    fun dispose() {
        log("dispose")
        onAdLoaded.removeAll()
        onAdLoadError.removeAll()
        onRewarded.removeAll()
        onAdClosed.removeAll()
        if (isWaitingForConnectionToLoad) {
            isWaitingForConnectionToLoad = false
            ConnectionMonitor.changeSignal().remove(onConnectionChange)
        }
        autoRepeaterToLoad.setRunning(false)
    }

    private fun autoRepeatLoad() {
        printLog("RewardedVideoOwner.autoRepeatLoad(), autoRepeater.counter=" + autoRepeaterToLoad.counter())
        load()
    }

    val currentAdProvider get() = adProviderQueue[currentAdProviderIndex]

    /**
     * Ad is loaded and may be shown.
     */
    val isLoaded: Boolean get() {
        val ad = rewardedAd ?: return false
        return ad.isLoaded
    }

    private var adLoadCallback: AdLoadCallback =
            object : AdLoadCallback {
                // Each failure is dispatched through onAdLoadError, even when another provider is
                // about to be tried.
                override fun onRewardedAdFailedToLoad(errorCode: Int) {
                    log("onRewardedVideoAdFailedToLoad: code=$errorCode")
                    lastLoadError = errorCode
                    isLoading = false
                    rewardedAd = null
                    onAdLoadError.dispatch(null)
                    // If the rotation below calls load(), load() removes this connection listener
                    // and stops the auto repeater again, so these waits stay in effect only once
                    // the queue is back at its start provider or ads may not be requested.
                    if (!ConnectionMonitor.isConnected()) {
                        isWaitingForConnectionToLoad = true
                        ConnectionMonitor.changeSignal().add(onConnectionChange)
                    } else if ((errorCode == 0 || errorCode == 2) && YoModel.ad.canRequestAds) {
                        autoRepeaterToLoad.setRunning(true)
                    }
                    if (errorCode == 0) log("Internal error")
                    if (errorCode == 2) log("Network error")
                    if (errorCode == 3) log("No fill")
                    // Example with 3 providers starting at 2: failures move 2 to 0 to 1, and the
                    // failure at 1 wraps to 2, equal to the start, so no further load is made in
                    // this cycle.
                    currentAdProviderIndex++
                    if (currentAdProviderIndex > adProviderQueue.size - 1) currentAdProviderIndex = 0
                    if (currentAdProviderIndex != startAdProviderIndex) {
                        if (YoModel.ad.canRequestAds) load()
                    }
                }

                override fun onRewardedAdLoaded() {
                    log("onRewardedVideoAdLoaded")
                    isLoading = false
                    // Saving the id makes the next queue built from YoOptions start at this
                    // provider.
                    currentAdProvider?.id?.let { providerId ->
                        YoOptions.setLastRewardedAdProviderId(providerId)
                    }

                    onAdLoaded.dispatch(null)
                }
            }

    val onConnectionChange: ConnectionListener =
            object : ConnectionListener {
                override fun onEvent() {
                    if (ConnectionMonitor.isConnected()) {
                        // Unregisters on the first connected event, so at most one load follows;
                        // load() then clears isWaitingForConnectionToLoad.
                        ConnectionMonitor.changeSignal().remove(this)
                        if (YoModel.ad.canRequestAds) {
                            load()
                        }
                    }
                }
            }

    fun load() {
        // Both checks throw IllegalStateException, so callers must check canRequestAds and
        // isLoading first.
        check(YoModel.ad.canRequestAds)
        check(!isLoading) { "Attempt to load while loading" }
        if (isWaitingForConnectionToLoad) {
            isWaitingForConnectionToLoad = false
            ConnectionMonitor.changeSignal().remove(onConnectionChange)
        }
        autoRepeaterToLoad.setRunning(false)
        isLoading = true
        // The result of createRewardedAd replaces rewardedAd, and the shared adLoadCallback
        // reports the outcome for whichever provider is current.
        rewardedAd = currentAdProvider.createRewardedAd(admobUnitId, adLoadCallback)
    }

    protected fun log(message: String) {
        // Messages are printed only in debug builds.
        if (!Platform.isDebug) return

        printLog(LOG_TAG, message)
    }

    fun pause() {
        log("pause")
    }

    fun resume() {
        log("resume")
    }

    /**
     * Set at each load and cleared when a load fails; isLoaded is false while it is null.
     */
    var rewardedAd: RewardedAd? = null

    companion object {
        const val LOG_TAG = "RewardedVideoOwner"
        private fun providerIdOf(provider: AdProvider) = provider.id
    }
}
