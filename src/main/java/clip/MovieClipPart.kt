package clip

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

/**
 * A looping clip of the landscape, named after its symbol. The placeholder's frames alternate its
 * colour, so a playing clip blinks.
 */
class MovieClipPart(symbolName: String) : DisplayObject() {
    private var isAutoPlay = false
    private var frame = 0
    private var frameTime = 0L

    init {
        name = symbolName
        color = FRAME_COLORS[0]
        hitRect = Rectangle(370f, 310f, 220f, 8f)
    }

    fun setDistance(distance: Float) {
        distanceMeters = distance
        pseudoZ = distance
    }

    fun setAutoPlay(value: Boolean) {
        isAutoPlay = value
    }

    override fun frameUpdate(time: Long) {
        super.frameUpdate(time)
        if (!isAutoPlay || time - frameTime < FRAME_MS) return
        frameTime = time
        frame = (frame + 1) % FRAME_COLORS.size
        color = FRAME_COLORS[frame]
    }

    companion object {
        private const val FRAME_MS = 500L
        private val FRAME_COLORS = intArrayOf(0xFFC107, 0xFF5722)
    }
}
