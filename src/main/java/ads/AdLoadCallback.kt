package ads

/**
 * How a provider's load ended: rewarded loads answer through the rewarded pair, the other kinds
 * through the first pair. Error codes: 0 internal, 2 network, 3 no fill.
 */
interface AdLoadCallback {
    fun onAdLoaded() {}

    fun onAdFailedToLoad(errorCode: Int) {}

    fun onRewardedAdLoaded() {}

    fun onRewardedAdFailedToLoad(errorCode: Int) {}
}
