/*
 * Stands in for the ad network's user-consent SDK: consent is settled, so ads may be requested.
 */
package ads

class ConsentController {
    val canRequestAds = true
}
