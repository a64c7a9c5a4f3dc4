/*
 * Sends the grandpa to the bench at navigation node 34 to play the bench sitting clip.
 */
package route

import app.fishing.winter.GrandpaActor
import location.Location
import world.WorldModel

/**
 * To the bench, for a sit.
 */
class BenchRoute(grandpa: GrandpaActor, world: WorldModel) : RouteScript(grandpa, world) {
    override fun choosePlace(): Location.Place = PLACE

    override fun getClip(): String = "bench/bench_sit"

    companion object {
        private val PLACE = Location.Place("bench", 34)
    }
}
