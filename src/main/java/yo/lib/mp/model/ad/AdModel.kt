package yo.lib.mp.model.ad

import ads.AdNetworkProvider
import ads.AdProvider
import ads.ConsentController

/**
 * The app's ads: the networks asked, in this order, and one owner per ad kind. The unit ids are
 * the ad network's sample units.
 */
class AdModel {
    val consentController = ConsentController()

    val canRequestAds: Boolean
        get() = consentController.canRequestAds

    private val adProviders: Array<AdProvider> = arrayOf(AdNetworkProvider("admob"), AdNetworkProvider("yandex"))

    fun composeAdProviderQueue(): Array<AdProvider> = adProviders.copyOf()

    val appOpenAdOwner: AppOpenAdOwner = object : AppOpenAdOwner("ca-app-pub-3940256099942544/9257395921") {}

    val rewardedVideoOwner = AppRewardedVideoOwner("ca-app-pub-3940256099942544/5224354917")

    val interstitialOwner = InterstitialOwner("ca-app-pub-3940256099942544/1033173712")

    /**
     * NativeSplashAdOwner needs the splash's context, so the splash creates it with this unit.
     */
    val nativeSplashAdUnitId = "ca-app-pub-3940256099942544/2247696110"
}
