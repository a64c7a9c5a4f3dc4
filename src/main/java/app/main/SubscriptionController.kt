package app.main

import sale.SubscriptionActivity
import yo.lib.mp.model.YoModel

class SubscriptionController(private val fragment: MainFragment) {
    private var started = false

    fun start() {
        started = true
    }

    /**
     * [source] tells the screen where the offer was opened from; its result arrives as
     * [requestCode].
     */
    fun open(source: Int, requestCode: Int) {
        val intent = SubscriptionActivity.createIntent(fragment.requireActivity(), source)
        fragment.activityResultController.start(requestCode, fragment, intent)
    }

    /**
     * Purchases can change in the store while the app is in the background.
     */
    fun onResume() {
        if (!started) {
            return
        }
        YoModel.billingController?.requestPurchases(null, true)
    }

    /**
     * An upgrade of a current subscription goes through the same screen as a new one.
     */
    fun startUpgrade(info: Any) {
        fragment.onBeforeNativeWindowOpen()
        open(0, 23)
    }

    fun dispose() {
        started = false
    }
}
