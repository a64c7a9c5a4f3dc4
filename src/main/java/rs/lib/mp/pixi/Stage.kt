package rs.lib.mp.pixi

/**
 * The root of a display tree: its own stageRoot, so children added under it are on stage.
 */
open class Stage : Container() {
    init {
        stageRoot = this
    }

    /**
     * Hands a pointer event to the topmost visible interactive object that it hits.
     */
    fun dispatchMotion(e: MotionEvent) {
        findInteractive(this, e.getGlobalX(), e.getGlobalY())?.motion(e)
    }

    private fun findInteractive(node: DisplayObject, x: Float, y: Float): DisplayObject? {
        if (!node.isVisible) return null
        if (node is Container) {
            for (child in node.children.asReversed()) {
                findInteractive(child, x, y)?.let { return it }
            }
        }
        return if (node.isInteractive && node.globalHitTest(x, y)) node else null
    }
}
