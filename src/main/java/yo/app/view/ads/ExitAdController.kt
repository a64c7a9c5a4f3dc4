package yo.app.view.ads

import android.app.AlertDialog
import app.main.MainFragment
import distribution.ServerHost
import i18n.I18n
import rs.core.event.EventListener
import yo.activity.MainActivity
import yo.core.options.GeneralOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions

/**
 * The exit dialog of the free edition: leaving shows the ad model's interstitial first, when one
 * is loaded, and the app exits once it is closed.
 */
class ExitAdController(private val fragment: MainFragment) {
    private var dialog: AlertDialog? = null

    private val interstitialClosedListener = EventListener<Any?> { exit() }

    /**
     * Loads an interstitial ahead, where ads may be requested and the exit ad may be shown: for
     * the users and builds that MainFragment.exitOrShowExitAd shows it to.
     */
    fun start() {
        val ad = YoModel.ad
        val licenseManager = YoModel.licenseManager
        if (!licenseManager.isFree() && !YoModel.billingModel.isTemporaryUnlimitedUser() || !ServerHost.isAdSupported()
            || licenseManager.isTrial() || !GeneralOptions.isExitAdEnabled() || DebugOptions.isSplashAdsDisabled
            || !ad.canRequestAds
        ) {
            return
        }
        val owner = ad.interstitialOwner
        if (!owner.isLoading() && !owner.isLoaded()) {
            owner.load()
        }
    }

    fun openDialog() {
        if (dialog != null) return
        val builder = AlertDialog.Builder(fragment.requireActivity())
        builder.setMessage(I18n.translate("Exit?"))
        builder.setPositiveButton(I18n.translate("Exit")) { _, _ -> onExitChosen() }
        builder.setNegativeButton(I18n.translate("Cancel"), null)
        builder.setOnDismissListener { dialog = null }
        dialog = builder.show()
    }

    private fun onExitChosen() {
        val owner = YoModel.ad.interstitialOwner
        if (!owner.isLoaded()) {
            exit()
            return
        }
        owner.onClosed.add(interstitialClosedListener)
        owner.show()
    }

    private fun exit() {
        YoModel.ad.interstitialOwner.onClosed.remove(interstitialClosedListener)
        if (fragment.isDisposed()) return
        (fragment.requireActivity() as MainActivity).exit()
    }

    fun dispose() {
        dialog?.dismiss()
        dialog = null
        YoModel.ad.interstitialOwner.onClosed.remove(interstitialClosedListener)
    }
}
