package creature

/**
 * Declared in body order: pose changes compare poses by ordinal.
 */
enum class Pose {
    STAND,
    SIT,
    LIE,
    LIE_BACK
}
