/*
 * Runs one native ad request as a Task. The ad object goes into result at once, and the provider
 * is recorded only when the load succeeds.
 */
package yo.lib.mp.model.ad

import ads.AdLoadCallback
import ads.AdLoadResult
import rs.core.task.Task
import rs.lib.mp.ad.AdLoadError

/**
 * Loads one native ad from the owner's current provider; fails with the provider's AdLoadError.
 */
class NativeSplashAdLoadTask(private val owner: NativeSplashAdOwner) : Task() {
    val result = AdLoadResult()

    override fun doStart() {
        // Captured at start, so a later change of the owner's provider does not affect this load.
        val provider = owner.currentAdProvider
        result.ad = provider.createNativeAd(owner.context, owner.admobUnitId, object : AdLoadCallback {
            override fun onAdLoaded() {
                // Set before done() so completion listeners see which provider filled.
                result.provider = provider
                done()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                errorFinish(AdLoadError(errorCode))
            }
        })
    }
}
