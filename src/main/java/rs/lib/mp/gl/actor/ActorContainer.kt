package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

/**
 * Holds actors and draws them back to front: after an actor moved, the children are sorted by
 * depth (pseudoZ, the actor's world z) on the next frame, farthest first. Children without a depth
 * keep their place before the actors.
 */
class ActorContainer : Container() {
    private var orderInvalid = false
    private var sortedCount = 0

    /**
     * Set by ActorHelper.attach; a container not attached keeps the order children were added in.
     */
    var isDepthSorted = false

    fun invalidateOrder() {
        orderInvalid = true
    }

    override fun frameUpdate(time: Long) {
        if (isDepthSorted && (orderInvalid || children.size != sortedCount)) {
            orderInvalid = false
            sortedCount = children.size
            sortChildren(depthOrder)
        }
        super.frameUpdate(time)
    }

    companion object {
        private val depthOrder = Comparator<DisplayObject> { a, b ->
            val za = if (a.pseudoZ.isNaN()) Float.MAX_VALUE else a.pseudoZ
            val zb = if (b.pseudoZ.isNaN()) Float.MAX_VALUE else b.pseudoZ
            zb.compareTo(za)
        }
    }
}
