package yo.lib.mp.model

import yo.core.options.YoOptions
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.radar.RadarModel
import yo.lib.mp.model.ad.AdModel
import remoteconfig.RemoteConfig
import billing.AndroidBillingService
import billing.BillingServiceFactory
import distribution.ServerHost
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.license.LicenseManager

object YoModel {

    private val settings = YoSettings()

    fun getSettings(): YoSettings = settings

    /**
     * Reached lazily: the options file is read at first use, not when the settings are.
     */
    val options: YoOptions
        get() = YoOptions

    val locationManager by lazy { LocationManager() }

    val radar = RadarModel()

    val landscapeManager = LandscapeManager()

    /**
     * Called by the app start once the model is loaded, on the main thread.
     */
    fun afterLoad() {
        landscapeManager.afterYoModelLoaded()
    }

    /**
     * A var so that a test starts from a fresh model.
     */
    var ad = AdModel()

    val licenseManager = LicenseManager()

    val billingModel = BillingModel()

    val remoteConfig = RemoteConfig()

    var billingServiceFactory: BillingServiceFactory? = BillingServiceFactory { AndroidBillingService(it) }

    val billingController: BillingController? = if (ServerHost.isBillingEnabled()) BillingController() else null
}
