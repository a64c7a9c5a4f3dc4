package rs.lib.android.billing

import billing.BillingService

/**
 * A billing service of the Android host.
 */
interface IAndroidBillingService : BillingService
