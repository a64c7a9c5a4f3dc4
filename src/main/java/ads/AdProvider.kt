package ads

import common.AdContext

/**
 * One ad network. A load answers through its callback later, never inside the call.
 */
interface AdProvider {
    val id: String

    /**
     * Hands over the app-open ad that the last loadAppOpenAd() filled.
     */
    val loadAppOpenAdMethod: (() -> AppOpenAd?)?

    fun loadAppOpenAd(unitId: String, callback: AdLoadCallback)

    fun createRewardedAd(unitId: String, callback: AdLoadCallback): RewardedAd

    fun createInterstitialAd(unitId: String, callback: AdLoadCallback): FullScreenAd

    fun createNativeAd(context: AdContext, unitId: String, callback: AdLoadCallback): Ad
}
