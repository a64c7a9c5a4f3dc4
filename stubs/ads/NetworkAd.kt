/*
 * Stands in for an ad the ad network's SDK has filled (see AdNetworkProvider): shown, it opens the
 * SDK's full-screen AdActivity over the app and stays until closed there or by a test's own call.
 */
package ads

import android.content.Intent
import base.ContextProvider

class NetworkAd : AppOpenAd, RewardedAd {
    override var isLoaded = false

    override val isExpired = false

    private var showCallback: AdShowCallback? = null

    override fun show(callback: AdShowCallback) {
        showCallback = callback
        shown = this
        val context = ContextProvider.getContext()
        context.startActivity(Intent(context, AdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * The user closes the ad, having watched it to the end when [rewarded].
     */
    fun close(rewarded: Boolean) {
        val callback = checkNotNull(showCallback) { "Not shown" }
        showCallback = null
        if (shown === this) shown = null
        if (rewarded) callback.onUserEarnedReward()
        callback.onAdDismissed()
    }

    companion object {
        /**
         * The ad that AdActivity shows.
         */
        var shown: NetworkAd? = null
    }
}
