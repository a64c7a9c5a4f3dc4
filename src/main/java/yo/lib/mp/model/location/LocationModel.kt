/*
 * Holds a reference to a location manager and nothing else.
 */
package yo.lib.mp.model.location

class LocationModel(val manager: LocationManager)
