package tree

import app.arena.script.ArenaScene

/**
 * The village tree with the branch grandpa hangs from, at navigation node [NODE], among the arena's
 * actors.
 */
class TreeGroup(arena: ArenaScene) {
    private val tree = TreeActor(arena)

    init {
        val nav = arena.getArenaContext().getNavigation()
        if (nav.hasPoint(NODE)) {
            val p = nav.getPoint(NODE).getPosition()
            tree.setWorldX(p.coords[0])
            tree.setWorldZ(p.coords[1])
        }
        arena.getContent().addChild(tree)
    }

    fun getTree(): TreeActor = tree

    companion object {
        const val NODE = 8
    }
}
