package gait

/**
 * The clip [animation] that takes an actor from one gait to another over [distance] world units.
 */
class GaitTransition(val distance: Float, val animation: String)
