package yo.core.location

/**
 * What changed in a location: [all] when it became another place or every location was
 * reloaded, [info] when its info changed.
 */
class LocationDelta(val all: Boolean, val info: Boolean)
