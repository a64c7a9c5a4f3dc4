package yo.lib.mp.model.ad

/**
 * 1 rewarded, 2 closed without reward, 3 interstitial shown instead, 4 no ad.
 */
class RewardedVideoResult(val code: Int)
