package character

/**
 * The clips that take the grandpa out of the house into the mushroom walk and back in.
 */
class MushroomWalk(val outAnimation: String, val inAnimation: String)
