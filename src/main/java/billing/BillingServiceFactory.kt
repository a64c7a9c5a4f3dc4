package billing

/**
 * Creates the billing service for an id; null where this build has no such service.
 */
fun interface BillingServiceFactory {
    fun createBillingService(id: String): BillingService?
}
