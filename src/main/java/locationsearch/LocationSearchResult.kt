/*
 * Result of a location search: an optional location id and a home flag.
 */
package locationsearch

class LocationSearchResult(val locationId: String?, val isHome: Boolean)
