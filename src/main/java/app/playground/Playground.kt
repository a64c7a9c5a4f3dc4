package app.playground

import app.arena.script.ArenaActor
import app.scenario.VillageArena
import swing.SwingActor

/**
 * The swing on the tree (navigation node [TREE_NODE]) and whoever rides it ([owner]).
 */
class Playground(arena: VillageArena) {
    val swing = SwingActor(arena)
    var owner: ArenaActor? = null

    init {
        swing.whenReady {
            swing.setWorldPositionXZ(arena.getArenaContext().getNavigation().getPoint(TREE_NODE).getPosition())
        }
    }

    companion object {
        private const val TREE_NODE = 8
    }
}
