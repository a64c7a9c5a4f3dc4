package spine

/**
 * One clip to play on a track: [queued] plays it after the track's current clip, [delay] seconds
 * after that one ends; [reverse] plays it backwards (getting up is sitting down reversed); a NaN
 * [mixDuration] takes the script's transition delay.
 */
class SpineAnimationParams(
    val name: String,
    val loop: Boolean = false,
    val queued: Boolean = false,
    val reverse: Boolean = false,
    val mixDuration: Float = Float.NaN,
    val delay: Float = 0f
) {
    /**
     * [blend] is the mix duration, under the name the apple tree scene gives it.
     */
    constructor(name: String, loop: Boolean, blend: Float) : this(name, loop, mixDuration = blend)
}
