package walk

import geom.Point2D

/**
 * Walks to node [node] and stops at [setTarget]'s offset from it.
 */
class WaitFor(private val node: Int) : RunState(node) {
    fun setTarget(value: Point2D) {
        setOffset(value)
    }

    override fun getName(): String = "waitFor($node)"
}
