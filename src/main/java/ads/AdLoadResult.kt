/*
 * Mutable outcome of an ad load; provider and ad start null.
 */
package ads

class AdLoadResult {
    var errorCode = 0
    var provider: AdProvider? = null
    var ad: Ad? = null
}
