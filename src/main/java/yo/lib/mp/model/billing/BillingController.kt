/*
 * Chooses, attaches and queries billing services from YoModel.billingServiceFactory, and writes
 * the resulting purchase state into YoModel.billingModel. One service is attached as [service],
 * and all created services are cached by id in [serviceMap]. [start] must run first, because
 * [service] throws while nothing is attached. It attaches the selected or preferred service,
 * connects and requests purchases. Purchase updates from any created service arrive at
 * [onPurchasesUpdated], which merges the relevant services through [updatePurchase]. When
 * toCheckRustorePurchasesInPlay is set, the "play", "rustore_new" and "rustore" services are
 * queried side by side instead of through the attached one.
 */
package yo.lib.mp.model.billing

import app.Device
import billing.BillingService
import billing.Purchase
import billing.PurchaseListener
import util.Delegates as ObservableDelegates
import log.Log
import rs.core.MpLogger
import rs.core.RsError
import rs.core.event.EventDispatcher
import rs.core.p
import rs.core.severe
import rs.core.task.Task
import rs.core.task.TaskGroup
import distribution.ServerHost
import distribution.Store
import yo.lib.mp.model.YoModel

class BillingController {
    /**
     * The currently attached service; it is null until [attach] runs.
     */
    private var _service: BillingService? = null

    /**
     * The cache used by [requestService]. A stored null does not short-circuit the lookup, so
     * creating that id is retried on the next request.
     */
    private var serviceMap: MutableMap<String, BillingService?> = mutableMapOf()

    val onStart = EventDispatcher()
    /**
     * Assigned by the connection callbacks in [start]; the observer dispatches [onStart].
     */
    var isStarted by ObservableDelegates.observable(false) { onStart.dispatch() }

    /**
     * In three-service mode, all three services are merged. Hosts other than RuStore use only the
     * attached service. On RuStore, "rustore_new" must be the attached service, as checked, and is
     * merged with the older "rustore" one.
     */
    private val onPurchasesUpdated: () -> Unit = fun() {
        if (YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            check(ServerHost.host == Store.PLAY_STORE || MpLogger.rd)
            val playService = requestService("play")
            val rustoreNewService = requestService("rustore_new")
            val rustoreService = requestService("rustore")
            updatePurchase(playService, rustoreNewService, rustoreService)
            return
        }
        if (ServerHost.host != Store.RUSTORE) {
            updatePurchase(service)
            return
        }
        val rustoreNewService = requestService("rustore_new")
        check(rustoreNewService == service)
        updatePurchase(rustoreNewService, requestService("rustore"))
    }

    val model get() = YoModel.billingModel

    val isServiceAttached: Boolean get() = _service != null

    val service: BillingService get() = checkNotNull(_service)

    /**
     * A null config value falls back to a default id, and an empty string omits that product. For
     * example, an attached "play" service outside RuStore gets only the month and year ids.
     * Otherwise the lifetime id, the sale id and, on Huawei, one more id are appended.
     */
    private fun collectProductIds(): ArrayList<String> {
        val list = ArrayList<String>()

        var sku: String? = YoModel.remoteConfig.getString("month_sku")
        if (sku == null) sku = "unlimited_monthly"
        if (sku != "") list.add(sku)

        var yearSku: String? = YoModel.remoteConfig.getString("year_sku")
        if (ServerHost.host == Store.RUSTORE && MpLogger.rd) yearSku = "test_day_2"
        if (ServerHost.host == Store.APPBAZAR && MpLogger.rd) yearSku = "test_day_16"
        if (yearSku == null) {
            Log.error(IllegalStateException("yearSku is null"))
            yearSku = "unlimited_yearly"
        }
        if (yearSku != "") {
            list.add(yearSku)
        }

        if (ServerHost.host != Store.RUSTORE) {
            if (service.id == "play") return list
        }
        list.add(model.lifetimeSku)

        sku = YoModel.remoteConfig.getString("sale_year_sku")
        if (sku == null) sku = "yearly_40_off"
        if (sku != "") {
            list.add(sku)
        }
        if (ServerHost.host == Store.HUAWEI) {
            list.add("one_year_40_off")
        }
        return list
    }

    /**
     * [requestService] must return a service, or checkNotNull throws. [_service] is set before
     * [collectProductIds] runs, because that method reads [service].id.
     */
    fun attach(serviceId: String) {
        val newService = checkNotNull(requestService(serviceId))
        if (isServiceAttached) {
            detach()
        }

        _service = newService
        newService.productIds = collectProductIds()
    }

    /**
     * The purchase fields in the model are reset, so stale data from the previous service is not
     * shown. In three-service mode [_service] is kept here, but [attach] overwrites it right
     * after.
     */
    private fun detach() {
        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            _service = null
        }

        model.purchase = null
        model.hasUserTriedIntroductorySubscription = false
        model.werePurchasesUpdated = false
        model.apply()
    }

    /**
     * The last matching purchase in list order wins; for example, [monthly, yearly] gives the
     * yearly one. The lifetime id counts only on the Play or RuStore hosts.
     */
    private fun findPurchase(purchases: MutableList<Purchase>): Purchase? {
        var result: Purchase? = null
        for (purchase in purchases) {
            val sku = purchase.sku
            if (sku.contains("monthly") || sku.contains("yearly")) {
                result = purchase
            }
            else if (sku == "unlimited_lifetime" && (ServerHost.host == Store.PLAY_STORE
                            || ServerHost.host == Store.RUSTORE)) {
                result = purchase
            }
            else if (sku == "test_inapp_40" || sku == "test_day_2" || sku == "test_day_16") {
                result = purchase
            }
        }

        return result
    }

    /**
     * Null services contribute no purchases. The introductory flag is true if any service reports
     * it.
     */
    private fun updatePurchase(vararg services: BillingService?) {
        model.purchase = findPurchase(services.flatMap { it?.purchases.orEmpty() }.toMutableList())
        model.hasUserTriedIntroductorySubscription = services.any { it?.hasUserTriedIntroductorySubscription == true }
        model.werePurchasesUpdated = true
        model.apply()
    }

    fun isDiscountStillGranted(): Boolean {
        return service.isDiscountStillGranted()
    }

    fun openSubscriptionPage(subscription: Purchase) {
        service.openSubscriptionPage(subscription.sku)
    }

    private fun onPlayCurrencyRubChange(value: String) {
        p("onPlayCurrencyRubChange(), value=$value, preferred serviceId=${findPreferredServiceId()}")
        updateService()
    }

    private fun onUserOriginChange() {
        updateService()
    }

    /**
     * Throws when no factory is set. Each new service gets the update listener once, when it is
     * created.
     */
    private fun requestService(serviceId: String): BillingService? {
        serviceMap[serviceId]?.let { return it }
        val billingServiceFactory = YoModel.billingServiceFactory
            ?: throw IllegalStateException("Required value was null.")
        val newService = billingServiceFactory.createBillingService(serviceId)
        newService?.onPurchasesUpdated?.add(onPurchasesUpdated)
        serviceMap.put(serviceId, newService)
        return newService
    }

    /**
     * Does nothing under emulation. In normal mode it connects first and then requests; without a
     * listener, load errors are only logged. In three-service mode Play is queried first and its
     * result is forwarded. The RuStore services are then queried for subscriptions, or for in-app
     * purchases only when the Play load failed. The listener may therefore be called up to three
     * times.
     */
    fun requestPurchases(
        purchaseListener: PurchaseListener?, isSubscription: Boolean
    ) {
        if (Device.isEmulation()) return

        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            val onPurchasesRequested = { _: Boolean ->
                val onPurchasesLoaded = { _: List<Purchase>?, e: RsError? ->
                    if (e != null) {
                        severe("Purchases load error: " + e.text)
                    }
                }
                service.requestPurchases(purchaseListener ?: onPurchasesLoaded, isSubscription)
            }
            service.connect(onPurchasesRequested)
            return
        }

        check(ServerHost.host == Store.PLAY_STORE || MpLogger.rd && ServerHost.host != Store.RUSTORE)
        val playService = requestService("play")
        val rustoreNewService = requestService("rustore_new")
        val rustoreService = requestService("rustore")
        val onPlayPurchasesLoaded = { isLoaded: Boolean ->
            if (isSubscription || !isLoaded) {
                rustoreNewService!!.requestPurchases(purchaseListener, isSubscription)
                rustoreService!!.requestPurchases(purchaseListener, isSubscription)
            }
        }
        playService!!.requestPurchases({ purchases, e ->
            purchaseListener?.invoke(purchases, e)
            onPlayPurchasesLoaded(e == null)
        }, isSubscription)
    }

    /**
     * For example, on a Play or beta host where Play billing is estimated as blocked and RuStore
     * is installed, "rustore_new" is chosen; otherwise "play".
     */
    private fun findPreferredServiceId(): String {
        if (ServerHost.host == Store.PLAY_STORE || ServerHost.host == Store.BETA) {
            if (YoModel.licenseManager.isPlayBillingBlockedEstimation() &&
                    ServerHost.isRustoreInstalled()) {
                return "rustore_new"
            } else {
                return "play"
            }
        } else if (ServerHost.isRustoreBuild()) {
            return "rustore_new"
        } else if (ServerHost.host == Store.HUAWEI) {
            return "huawei"
        } else {
            return "play"
        }
    }

    /**
     * In three-service mode "rustore_new" shares Play's product id list, and both detail tasks run
     * in one group. The callback is invoked before this method returns.
     */
    fun requestSkuDetailsTask(isSubscription: Boolean, callback: (Task) -> Unit) {
        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            callback(service.createSkuDetailsTask(isSubscription))
            return
        }

        val group = TaskGroup()
        val playService = requestService("play")!!
        val rustoreNewService = requestService("rustore_new")!!
        playService.productIds = collectProductIds()
        rustoreNewService.productIds = playService.productIds
        group.add(playService.createSkuDetailsTask(isSubscription))
        group.add(rustoreNewService.createSkuDetailsTask(isSubscription))
        callback(group)
    }

    /**
     * A user-selected service id overrides the preferred one. When the attached service is ready,
     * the Play host also loads in-app purchases from Play, and then subscriptions come from the
     * attached service. When it is not ready, in-app purchases and their sku details are requested
     * instead. [isStarted] becomes true in both cases.
     */
    fun start() {
        val selectedServiceId = model.selectedServiceId
        attach(selectedServiceId ?: findPreferredServiceId())
        if (YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            requestService("play")!!.connect {
                requestPurchases(null, true)
                requestPurchases(null, false)
                isStarted = true
            }
            return
        }
        if (ServerHost.isRustoreBuild()) {
            requestService("rustore")!!.requestPurchases(null, true)
        }
        val onServiceReady = { isReady: Boolean ->
            if (isReady) {
                if (ServerHost.host == Store.PLAY_STORE) {
                    val playService = requestService("play")
                    playService!!.requestPurchases(null, false)
                    playService.productIds = collectProductIds()
                }
                service.requestPurchases(null, true)
            } else {
                requestPurchases(null, false)
                requestSkuDetailsTask(false) { task -> task.start() }
            }
            isStarted = true
        }
        service.connect(onServiceReady)
    }

    /**
     * Acts only when the user has not selected a service. It reattaches and re-requests
     * subscriptions only when the preferred id differs from the attached one.
     */
    private fun updateService() {
        if (null == model.selectedServiceId) {
            val serviceId = findPreferredServiceId()
            if (serviceId != service.id) {
                attach(serviceId)
                requestPurchases(null, true)
            }
        }
    }
}
