package ads

/**
 * An ad asked of a provider; isLoaded once the provider has filled it.
 */
interface Ad {
    val isLoaded: Boolean
}

/**
 * An ad shown over the whole screen until the user closes it.
 */
interface FullScreenAd : Ad {
    fun show(callback: AdShowCallback)
}

interface AppOpenAd : FullScreenAd {
    val isExpired: Boolean
}

interface RewardedAd : FullScreenAd

interface AdShowCallback {
    fun onUserEarnedReward() {}

    fun onAdDismissed()
}
