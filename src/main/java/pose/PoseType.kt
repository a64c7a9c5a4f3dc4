/*
 * The three body poses: standing, sitting and lying.
 */
package pose

enum class PoseType {
    STAND,
    SIT,
    LIE
}
