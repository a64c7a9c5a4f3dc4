package base

object Angles {
    private const val LEFT = 1
    private const val RIGHT = 2

    /**
     * Side 1 is left and any other side is right, so the mirror of a right side is left.
     */
    fun mirror(side: Int): Int = if (side == LEFT) RIGHT else LEFT
}
