package world

import app.fishing.winter.GrandpaActor
import location.Location

/**
 * The village as the grandpa's routes see it: which route kind his spot is on, and whether a place
 * is free.
 */
class WorldModel(private val grandpa: GrandpaActor) {

    /**
     * The kind of the navigation node nearest the grandpa.
     */
    fun getRoute(): Location.RouteKind {
        val nav = grandpa.getNavigation()
        if (nav.getPointCount() == 0) return Location.RouteKind.ABOVE_ROAD
        return when (nav.findNearest(grandpa.getWorldX(), grandpa.getWorldZ())) {
            8, 9 -> Location.RouteKind.TREE
            34 -> Location.RouteKind.BENCH
            3, 33 -> Location.RouteKind.BACKYARD
            else -> Location.RouteKind.ABOVE_ROAD
        }
    }

    fun canStart(place: Location.Place): Boolean = place.owner == null
}
