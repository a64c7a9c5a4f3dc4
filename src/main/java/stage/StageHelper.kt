package stage

/**
 * The arena space the village's parts are laid out in: the landscape's viewport takes its size
 * and the landscape is scaled from it to the size it is shown at.
 */
class StageHelper {
    fun getWidth(): Float = WIDTH

    fun getHeight(): Float = HEIGHT

    companion object {
        private const val WIDTH = 1000f
        private const val HEIGHT = 600f
    }
}
