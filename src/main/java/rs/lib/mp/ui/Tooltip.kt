package rs.lib.mp.ui

import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

/**
 * A one-line text box; [show] makes it visible until the auto-hide delay passes without another
 * show.
 */
class Tooltip(tooltipName: String) : DisplayObject() {
    private var text = ""
    private var width = 0f
    private var height = 0f
    private var autoHideDelay = 0L
    private var initialized = false
    private var showCount = 0

    init {
        name = tooltipName
        isVisible = false
    }

    fun isInitialized(): Boolean = initialized

    fun initialize() {
        color = BACKGROUND_COLOR
        alpha = 0.85f
        initialized = true
    }

    fun setText(value: String) {
        text = value
    }

    fun setAutoHideDelay(ms: Long) {
        autoHideDelay = ms
    }

    /**
     * Sizes the box to the text, so getWidth and getHeight are current.
     */
    fun validate() {
        width = text.length * CHAR_WIDTH + 2 * PADDING
        height = LINE_HEIGHT + 2 * PADDING
        hitRect = Rectangle(0f, 0f, width, height)
    }

    fun getWidth(): Float = width

    fun getHeight(): Float = height

    fun show() {
        isVisible = true
        if (autoHideDelay <= 0L) return
        val count = ++showCount
        threadController.postDelayed({
            // A later show restarts the delay.
            if (count == showCount && !isDisposed) isVisible = false
        }, autoHideDelay)
    }

    companion object {
        private const val BACKGROUND_COLOR = 0x202020
        private const val CHAR_WIDTH = 8f
        private const val LINE_HEIGHT = 14f
        private const val PADDING = 4f
    }
}
