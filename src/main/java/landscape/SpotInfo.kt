package landscape

/**
 * A spot of the landscape where a scene can take place.
 */
class SpotInfo {
    enum class Type {
        TREE
    }
}
