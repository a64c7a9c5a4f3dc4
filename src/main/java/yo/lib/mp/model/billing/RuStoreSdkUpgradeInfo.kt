package yo.lib.mp.model.billing

import billing.Purchase

/**
 * A purchase of the legacy RuStore SDK to take over with the new SDK.
 */
class RuStoreSdkUpgradeInfo(val purchase: Purchase)
