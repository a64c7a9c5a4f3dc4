package route

import app.fishing.winter.GrandpaActor
import location.Location
import world.WorldModel

/**
 * Out to the road, to look who passes by.
 */
class RoadRoute(grandpa: GrandpaActor, world: WorldModel) : RouteScript(grandpa, world) {
    override fun choosePlace(): Location.Place = PLACE

    override fun getClip(): String = "reaction/look_around"

    companion object {
        private val PLACE = Location.Place("road", 3)
    }
}
