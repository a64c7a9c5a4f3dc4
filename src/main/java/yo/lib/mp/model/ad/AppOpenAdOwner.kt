/*
 * Loads app-open ads through an ordered queue of ad providers, keeps the resulting ad, and signals
 * success or an error code to listeners such as load tasks. On failure it advances to the next
 * provider and loads again, stopping once the index wraps back to startAdProviderIndex. At that
 * point it either waits for the network to come back or enables an auto-repeater to retry the
 * whole queue. Callers must not call load while isLoading is true or when ads cannot be requested.
 */
package yo.lib.mp.model.ad

import network.NetworkMonitor

import util.AutoRepeater
import platform.Platform

import yo.core.options.YoOptions as Options

import ads.AdLoadCallback
import ads.AdProvider
import ads.AppOpenAd

import rs.core.event.ConnectionListener
import rs.core.event.EventDispatcher
import rs.core.event.ValueSignal
import rs.core.logMessage
import rs.core.logWithTag

import yo.lib.mp.model.YoModel

abstract class AppOpenAdOwner(val admobUnitId: String) {
    /**
     * Built on first access. When the comma-joined provider ids differ from the saved ones (for
     * example saved "a,b" versus current "a,c"), the new ids are saved and the selected provider
     * is cleared.
     */
    private val adProviderQueue: Array<AdProvider> by lazy {
        val adProviders = YoModel.ad.composeAdProviderQueue()
        val ids = adProviders.joinToString(",") { it.id }
        val savedIds = Options.getAdProviderIds()
        if (savedIds != ids) {
            Options.setAdProviderIds(ids)
            Options.setSelectedAdProviderId(null)
        }
        Options.apply()
        adProviders
    }
    var ad: AppOpenAd? = null
        set(value) {
            if (value == field) return
            field = value
        }
    /**
     * Failover stops when this index comes back to startAdProviderIndex. For example, with three
     * providers and a start of 0, failures move the index to 1 and then 2, loading each time, and
     * the third failure wraps it to 0 and stops.
     */
    var currentAdProviderIndex = 0
    var startAdProviderIndex = 0

    val onAdClosed = EventDispatcher()
    val onAdLoaded = EventDispatcher()
    val onAdLoadError = ValueSignal<Int>()
    var isLoading = false
        private set

    var lastLoadError = 0
        private set
    var isWaitingForConnectionToLoad = false
    private val autoRepeaterToLoad = AutoRepeater({ autoRepeatLoad() })

    val isLoadedUnexpired: Boolean
        get() {
            if (ad == null) return false
            return !ad!!.isExpired
        }

    private var adLoadCallback = object : AdLoadCallback {
        override fun onAdLoaded() {
            log("onAppOpenAdLoaded")
            isLoading = false
            // The ad is fetched from the provider before dispatching, so listeners already see
            // isLoadedUnexpired as true.
            ad = currentAdProvider!!.loadAppOpenAdMethod!!.invoke()
            onAdLoaded.dispatch()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            log("onAppOpenAdFailedToLoad: code=$errorCode")
            lastLoadError = errorCode
            isLoading = false
            ad = null

            onAdLoadError.dispatch(errorCode)

            // When offline, onConnectionChange is registered so that a load restarts once
            // connectivity returns.
            if (!NetworkMonitor.isConnected()) {
                isWaitingForConnectionToLoad = true
                NetworkMonitor.getOnChange().add(onConnectionChange)
            }

            when (errorCode) {
                0 -> log("Internal error")
                2 -> log("Network error")
                3 -> log("No fill")
            }

            nextProvider()

            // If the queue wrapped while offline, neither branch runs and the connection listener
            // handles the retry.
            if (currentAdProviderIndex != startAdProviderIndex && YoModel.ad.canRequestAds) {
                // load next provider in the queue
                load()
            } else if (NetworkMonitor.isConnected()) {
                // try reloading all providers again
                autoRepeaterToLoad.setEnabled(true)
            }
        }
    }

    private fun autoRepeatLoad() {
        logMessage("AppOpenAdOwner.autoRepeatLoad(), autoRepeater.counter=" + autoRepeaterToLoad.getCounter())
        load()
    }

    val currentAdProvider: AdProvider?
        get() = adProviderQueue[currentAdProviderIndex]

    private fun nextProvider() {
        currentAdProviderIndex++
        if (currentAdProviderIndex > adProviderQueue.size - 1) {
            currentAdProviderIndex = 0
        }
    }

    val onConnectionChange = object : ConnectionListener {
        override fun onEvent() {
            // The listener removes itself on the first connected event, so it triggers at most one
            // load.
            if (NetworkMonitor.isConnected()) {
                NetworkMonitor.getOnChange().remove(this)
                if (YoModel.ad.canRequestAds) {
                    load()
                }
            }
        }
    }

    fun load() {
        // Both checks throw IllegalStateException, which is why callers test isLoading first.
        check(YoModel.ad.canRequestAds)
        check(!isLoading) {"Attempt to load while loading"}
        // Starting a load cancels any pending connection wait and auto-repeat, so only this
        // request is active.
        if (isWaitingForConnectionToLoad) {
            isWaitingForConnectionToLoad = false
            NetworkMonitor.getOnChange().remove(onConnectionChange)
        }
        autoRepeaterToLoad.setEnabled(false)

        isLoading = true
        currentAdProvider!!.loadAppOpenAd(admobUnitId, adLoadCallback)
    }

    /**
     * Clears all listeners and stops pending retries.
     */
    fun dispose() {
        log("dispose")
        onAdClosed.removeAll()
        onAdLoaded.removeAll()
        onAdLoadError.removeAll()

        if (isWaitingForConnectionToLoad) {
            isWaitingForConnectionToLoad = false
            NetworkMonitor.getOnChange().remove(onConnectionChange)
        }

        autoRepeaterToLoad.setEnabled(false)
    }

    protected fun log(message: String, vararg args: Any?) {
        // Messages are logged only in debug builds. The args are appended after a comma, so
        // log("x") logs "x, ".
        if (!Platform.isDebug) return
        logWithTag(LOG_TAG, message + ", " + args.joinToString())
    }

    fun pause() {
        log("pause")
    }

    fun resume() {
        log("resume")
    }

    companion object {
        const val LOG_TAG = "AppOpenAdOwner"
    }
}
