package app.fishing.winter

import app.scenario.VillageArena
import rs.lib.mp.gl.actor.Actor
import spine.actor.SpineActor

/**
 * The apple tree at node 8: its skeleton, the seasonal overlay drawn over it while it shakes, and
 * the one actor that may shake it at a time.
 */
class AppleTree(arena: VillageArena) {
    private val tree = SpineActor()
    private val overlay = SpineActor()
    private var owner: Actor? = null

    init {
        val nav = arena.getArenaContext().getNavigation()
        for ((actor, skeleton) in listOf(tree to "apple_tree", overlay to "apple_tree_overlay")) {
            actor.name = skeleton
            actor.setFolder("tree")
            actor.setSkeletons(arrayOf(skeleton))
            actor.projector = arena.getLandscape().getProjector()
            if (nav.hasPoint(NODE)) {
                val p = nav.getPoint(NODE).getPosition()
                actor.setWorldX(p.coords[0])
                actor.setWorldZ(p.coords[1] + 2f)
            }
            arena.getContent().addChild(actor)
        }
        tree.setDefaultAnimation("idle")
        overlay.isVisible = false
    }

    fun getOwner(): Actor? = owner

    fun setOwner(value: Actor?) {
        owner = value
    }

    /**
     * The tree's own skeleton.
     */
    fun getTree(): SpineActor = tree

    /**
     * The overlay skeleton: snow or autumn leaves falling off the shaken tree.
     */
    fun getOverlay(): SpineActor = overlay

    /**
     * Ends a shake: the overlay goes and the tree idles again.
     */
    fun reset() {
        overlay.isVisible = false
        if (tree.isLoaded()) tree.playAnimation(0, "idle", true)
    }

    companion object {
        const val NODE = 8
    }
}
