package character

/**
 * The pig's poses, in the order pose changes step through them: standing on four legs, then
 * upright in profile, then upright facing the viewer.
 */
enum class PigPose {
    STAND,
    VERTICAL,
    VERTICAL_FRONT,
}
