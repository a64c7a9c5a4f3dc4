package billing

/**
 * A purchase that a billing service reports.
 */
class Purchase(
    val sku: String,
    /** The id of the billing service that reported it, such as "play" or "rustore". */
    val serviceId: String,
    /** False once a subscription is cancelled: it lasts until its period ends. */
    val isAutoRenewing: Boolean = true,
    /** A subscription in its free trial period. */
    val isTrial: Boolean = false
)
