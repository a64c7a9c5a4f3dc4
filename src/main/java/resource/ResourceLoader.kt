package resource

import app.scenario.VillageLandscape
import navigation.PathNavigation
import stage.StageHelper

/**
 * Loads the village's resources for the landscape it is attached to: the walkable map of the
 * village, into the arena's navigation.
 */
class ResourceLoader(val stageHelper: StageHelper) {
    fun attach(landscape: VillageLandscape) {
        val navigation = landscape.arena.getArenaContext().getNavigation()
        if (navigation.getPointCount() == 0) loadMap(navigation)
    }

    /**
     * World (x, z) of the nodes the scenes walk to: 2 is the house door, 34 the bench (KnitScene),
     * 8 the tree with the swing and the branch (SwingScript, PullUpsScene).
     */
    private fun loadMap(navigation: PathNavigation) {
        for ((index, x, z) in NODES) {
            navigation.addPoint(index, x, z)
        }
        for ((a, b) in LINKS) {
            navigation.link(a, b)
        }
    }

    companion object {
        private val NODES = listOf(
            Triple(0, -600f, 1000f), Triple(1, -400f, 1400f), Triple(2, -24f, 1150f), Triple(3, 150f, 1000f),
            Triple(5, 600f, 1000f), Triple(8, -500f, 2000f), Triple(9, -400f, 1500f), Triple(11, 300f, 1300f),
            Triple(18, -200f, 900f), Triple(23, -300f, 1200f), Triple(33, 400f, 1800f), Triple(34, -200f, 1250f),
            Triple(40, 450f, 1400f), Triple(45, 200f, 1600f), Triple(52, 435f, 1500f)
        )
        private val LINKS = listOf(
            2 to 3, 2 to 34, 2 to 18, 34 to 23, 23 to 1, 1 to 0, 1 to 9, 9 to 8, 18 to 0, 18 to 3,
            3 to 11, 3 to 5, 11 to 40, 11 to 45, 45 to 33, 45 to 52, 52 to 40, 5 to 40
        )
    }
}
