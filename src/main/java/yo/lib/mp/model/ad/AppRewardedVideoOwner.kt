/*
 * Shows the loaded rewarded ad and reports through the inherited signals whether the user earned
 * the reward before dismissing it.
 */
package yo.lib.mp.model.ad

import ads.AdShowCallback

class AppRewardedVideoOwner(admobUnitId: String) : RewardedVideoOwner(admobUnitId) {
    fun show() {
        // Reset first so a dismissal without a reward leaves this false.
        isRewarded = false
        rewardedAd!!.show(object : AdShowCallback {
            override fun onUserEarnedReward() {
                isRewarded = true
                onRewarded.dispatch(null)
            }

            override fun onAdDismissed() {
                rewardedAd = null
                onAdClosed.dispatch(null)
            }
        })
    }
}
