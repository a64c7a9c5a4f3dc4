package billing

import rs.core.RsError

/**
 * Called with the loaded purchases, or with the error of the load.
 */
typealias PurchaseListener = (purchases: List<Purchase>?, error: RsError?) -> Unit
