package yo.lib.mp.model.license

import android.telephony.TelephonyManager
import distribution.Edition
import distribution.ServerHost
import distribution.Store
import platform.Platform
import rs.core.event.EventDispatcher
import time.TimeUtils
import yo.lib.mp.model.YoModel
import java.util.Locale

/**
 * The user's licence, derived from the billing model's purchase and the local discount.
 */
class LicenseManager {

    val onChange = EventDispatcher()

    val localDiscount = LocalDiscount()

    /**
     * A Play build used from Russia also checks the purchases made through RuStore.
     */
    val toCheckRustorePurchasesInPlay: Boolean
        get() = ServerHost.store == Store.PLAY_STORE && isRussiaAccountEstimation()

    fun isFree(): Boolean = ServerHost.edition == Edition.FREE && YoModel.billingModel.purchase == null

    fun isTrial(): Boolean = YoModel.billingModel.purchase?.isTrial == true

    /**
     * A free user is offered the local year discount until it expires.
     */
    fun isSaleMode(): Boolean = isFree() && localDiscount.yearDiscountId != null
            && TimeUtils.parseGmt(localDiscount.expirationGmt) > TimeUtils.gmtNow()

    /**
     * Estimated from the SIM's country, or from the locale's where there is no SIM.
     */
    fun isRussiaAccountEstimation(): Boolean {
        val telephony = Platform.getAppContext().getSystemService(TelephonyManager::class.java)
        val country = telephony?.simCountryIso.takeUnless { it.isNullOrEmpty() } ?: Locale.getDefault().country
        return country.equals("ru", ignoreCase = true)
    }

    /**
     * Play billing does not serve Russian accounts.
     */
    fun isPlayBillingBlockedEstimation(): Boolean = isRussiaAccountEstimation()

    /**
     * Announces that the licence's answers may have changed.
     */
    fun change() {
        onChange.dispatch()
    }
}
