package yo.lib.mp.model.license

/**
 * A discount granted on this device, e.g. by an app URL: the year product it offers, until
 * expirationGmt (TimeUtils.formatGmt).
 */
class LocalDiscount {
    var yearDiscountId: String? = null
    var expirationGmt: String? = null
}
