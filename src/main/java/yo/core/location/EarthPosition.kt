package yo.core.location

/**
 * Degrees; NaN where the position is not known.
 */
class EarthPosition(val latitude: Double, val longitude: Double)
