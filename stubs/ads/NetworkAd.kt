/*
 * Stands in for an ad the ad network's SDK has filled (see AdNetworkProvider): shown, it stays on
 * screen until a test's own call closes it.
 */
package ads

class NetworkAd : AppOpenAd, RewardedAd {
    override var isLoaded = false

    override val isExpired = false

    private var showCallback: AdShowCallback? = null

    override fun show(callback: AdShowCallback) {
        showCallback = callback
    }

    /**
     * The user closes the ad, having watched it to the end when [rewarded].
     */
    fun close(rewarded: Boolean) {
        val callback = checkNotNull(showCallback) { "Not shown" }
        showCallback = null
        if (rewarded) callback.onUserEarnedReward()
        callback.onAdDismissed()
    }
}
