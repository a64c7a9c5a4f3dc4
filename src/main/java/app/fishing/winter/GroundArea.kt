package app.fishing.winter

import app.scenario.VillageArena

/**
 * The walkable ground in depth: from the back edge nearest the viewer to the front edge by the
 * house (node 2), and the limit beyond the farthest node, past which an actor has gone too far.
 */
class GroundArea(private val arena: VillageArena) {

    class Edge(private val z: Float) {
        fun getZ(): Float = z
    }

    private fun homeZ(): Float {
        val nav = arena.getArenaContext().getNavigation()
        return if (nav.hasPoint(SceneBase.HOME_NODE)) nav.getPoint(SceneBase.HOME_NODE).getPosition().coords[1] else DEFAULT_HOME_Z
    }

    fun getHome(): Edge = Edge(homeZ())

    fun getFront(): Edge = Edge(homeZ())

    /**
     * The ground seen at the bottom of the viewport.
     */
    fun getBack(): Edge {
        val view = arena.getLandscape()
        val z = view.getProjector().findZ(view.getViewportHeight())
        return Edge(if (z.isFinite()) minOf(z, homeZ()) else homeZ() - DEPTH)
    }

    /**
     * [LIMIT_MARGIN] beyond the farthest ground a scene walks to (the apple tree), or the home.
     */
    fun getLimit(): Edge {
        val nav = arena.getArenaContext().getNavigation()
        return Edge(maxOf(nav.getMaxZ(), homeZ()) + LIMIT_MARGIN)
    }

    /**
     * [p] with its z kept between the back edge and the limit.
     */
    fun clamp(p: geom.Point2D): geom.Point2D =
        geom.Point2D(p.coords[0], p.coords[1].coerceIn(getBack().getZ(), getLimit().getZ()))

    companion object {
        const val DEFAULT_HOME_Z = 600f
        const val DEPTH = 400f
        const val LIMIT_MARGIN = 300f
    }
}
