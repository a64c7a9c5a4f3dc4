/*
 * Maps a walk direction to a well clip: 0, 180, 135 and 315 each have one, and any other direction
 * gets null.
 */
package app.fishing.winter

import walkanim.WalkAnimationSet

class WellWalkAnimations : WalkAnimationSet("well") {
    override fun getWalkAnimation(direction: Int): String? = when (direction) {
        0 -> "well/walk_full_bucket"
        180 -> "well/walk_empty_bucket"
        135 -> "well/diagonal_walk_45"
        315 -> "well/diagonal_walk_from_45"
        else -> null
    }
}
