package navigation

import geom.Point2D

/**
 * The walkable graph of an arena: numbered nodes at world (x, z) positions and the links between
 * them. Paths follow links; two nodes with no chain of links between them are joined directly.
 */
class PathNavigation {
    class Node(val index: Int, private val position: Point2D) {
        internal val links = LinkedHashSet<Int>()

        fun getPosition(): Point2D = position

        fun position(): Point2D = position

        fun getPoint(): Point2D = position
    }

    private val nodes = LinkedHashMap<Int, Node>()

    fun addPoint(index: Int, x: Float, z: Float): Node {
        val node = Node(index, Point2D(x, z))
        nodes[index] = node
        return node
    }

    fun link(a: Int, b: Int) {
        getPoint(a).links.add(b)
        getPoint(b).links.add(a)
    }

    fun hasPoint(index: Int): Boolean = nodes.containsKey(index)

    fun getPoint(index: Int): Node =
        nodes[index] ?: throw IllegalArgumentException("navigation node not found, index=$index")

    fun getPointCount(): Int = nodes.size

    /**
     * The z of the farthest node, -infinity without nodes.
     */
    fun getMaxZ(): Float = nodes.values.maxOfOrNull { it.getPosition().coords[1] } ?: Float.NEGATIVE_INFINITY

    fun node(index: Int): Node = getPoint(index)

    fun getNode(index: Int): Node = getPoint(index)

    /**
     * A navigation of the given nodes only, with the links among them.
     */
    fun subset(indices: List<Int>): PathNavigation {
        val result = PathNavigation()
        for (i in indices) {
            val p = getPoint(i).getPosition()
            result.addPoint(i, p.coords[0], p.coords[1])
        }
        for (i in indices) {
            for (j in getPoint(i).links) {
                if (result.hasPoint(j)) result.link(i, j)
            }
        }
        return result
    }

    /**
     * The node nearest to world (x, z).
     */
    fun findNearest(x: Float, z: Float): Int {
        var best = -1
        var bestDist = Float.MAX_VALUE
        for (node in nodes.values) {
            val dx = node.getPosition().coords[0] - x
            val dz = node.getPosition().coords[1] - z
            val d = dx * dx + dz * dz
            if (d < bestDist) {
                bestDist = d
                best = node.index
            }
        }
        return best
    }

    /**
     * The nodes from [from] to [to], both included, with the fewest links.
     */
    fun findPath(from: Int, to: Int): List<Int> {
        if (from == to) return listOf(to)
        val previous = HashMap<Int, Int>()
        val queue = ArrayDeque<Int>()
        queue.add(from)
        previous[from] = from
        while (queue.isNotEmpty()) {
            val i = queue.removeFirst()
            if (i == to) break
            for (j in getPoint(i).links) {
                if (j !in previous) {
                    previous[j] = i
                    queue.add(j)
                }
            }
        }
        if (to !in previous) return listOf(from, to)
        val path = ArrayList<Int>()
        var i = to
        while (i != from) {
            path.add(i)
            i = previous.getValue(i)
        }
        path.add(from)
        path.reverse()
        return path
    }
}
