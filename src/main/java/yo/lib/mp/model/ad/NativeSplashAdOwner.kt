/*
 * Loads one native splash ad at a time with a NativeSplashAdLoadTask, moving through a queue of ad
 * providers after each failed load until it comes back to the provider it started from. The
 * starting provider is the one saved in YoOptions after the last success. The outcome is
 * dispatched through onLoadFinish, with errorCode set when the last provider tried failed.
 * onAdClosed starts the next load, and dispose only blocks later loads.
 */
package yo.lib.mp.model.ad

import common.AdContext
import log.Log
import rs.core.event.ValueSignal
import rs.lib.mp.ad.AdLoadError
import ads.Ad
import ads.AdLoadResult
import ads.AdProvider
import yo.core.options.YoOptions
import yo.lib.mp.model.YoModel

class NativeSplashAdOwner(
    val context: AdContext,
    val admobUnitId: String,
    ) {
    @JvmField
    var onLoadFinish = ValueSignal<AdLoadResult?>()
    private var loadTask: NativeSplashAdLoadTask? = null
    var ad: Ad? = null
    var adProvider: AdProvider? = null


    /**
     * Built on first use, which comes after construction, so the index assignments below replace
     * the initial zeros; a changed comma-joined id list clears the saved id, so loading then
     * starts at index 0.
     */
    private val adProviderQueue: Array<AdProvider> by lazy {
        val arr = YoModel.ad.composeAdProviderQueue()

        /* make spec to check if ad provider list is changed,
        as a result if it is, we update our options and reset last used ad index
        */
        val spec = arr.joinToString(",") { it.id }
        if (YoOptions.nativeSplashAdProviderSpec() != spec) {
            YoOptions.setNativeSplashAdProviderSpec(spec)
            YoOptions.setLastNativeSplashAdProviderId(null)
        }

        // Start from the provider that was used last time
        val lastId = YoOptions.lastNativeSplashAdProviderId()
        // Searching from the end picks the highest matching index; with no saved id or no match
        // both indices stay 0.
        for (i in arr.indices.reversed()) {
            if (arr[i].id != lastId) continue
            currentAdProviderIndex = i
            startAdProviderIndex = i
            break
        }

        arr
    }

    var currentAdProviderIndex = 0
    var startAdProviderIndex = 0

    var wasShown: Boolean = false
    var isDisposing = false

    fun dispose() {
        isDisposing = true
    }

    val isLoaded: Boolean get() {
        val ad = ad ?: return false
        return ad.isLoaded
    }

    fun load() {
        if (isDisposing) return

        if (!YoModel.ad.canRequestAds) {
            Log.error(IllegalStateException("canRequestAds is false"))
            return
        }

        // Throws IllegalStateException if a load is running; the finish handler clears loadTask
        // before retrying, so this check passes for the retry.
        check(loadTask == null) { "loadTask is not null" }
        val task = NativeSplashAdLoadTask(this)
        task.onFinishSignal.subscribe {
            loadTask = null
            var error = task.error as AdLoadError?
            val result = AdLoadResult()
            if (error != null) {
                result.errorCode = error.code()
                // Wraps round the queue: with 3 providers and start 1, failures move 1 to 2 to 0,
                // and the failure at 0 moves to 1, equal to the start, so the error is dispatched
                // instead of retried.
                currentAdProviderIndex++;
                if (currentAdProviderIndex > adProviderQueue.size - 1) currentAdProviderIndex = 0
                // While ads may not be requested the error is dispatched instead of retried.
                if (currentAdProviderIndex != startAdProviderIndex && YoModel.ad.canRequestAds) {
                    load()
                    return@subscribe
                }
            }
            // On failure ad and adProvider keep their previous values, and result.errorCode is set
            // only when the task reported an error.
            if (task.isSuccess) {
                currentAdProvider?.id?.let { providerId ->
                    YoOptions.setLastNativeSplashAdProviderId(providerId)
                }

                wasShown = false
                this.adProvider = task.result.provider
                this.ad = task.result.ad
                onLoadFinish.dispatch(result)
            } else {
                onLoadFinish.dispatch(result)
            }
        }
        loadTask = task
        task.start()
    }

    fun isLoading() = loadTask != null

    val currentAdProvider get() = adProviderQueue[currentAdProviderIndex]

    fun onAdClicked() {
    }

    fun onAdClosed() {
        if (YoModel.ad.canRequestAds && !isLoading()) {
            load()
        }
    }
}
