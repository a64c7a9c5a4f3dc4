/*
 * Sends the grandpa to the garden at node 9 for one of two jobs, weeding or watering.
 */
package route

import app.fishing.winter.GrandpaActor
import location.Location
import world.WorldModel
import kotlin.random.Random

/**
 * Into the garden, to tend it; prepare() picks the job.
 */
class GardenRoute(grandpa: GrandpaActor, world: WorldModel) : RouteScript(grandpa, world) {
    /**
     * Stays the first job until prepare draws one at random, each of the two equally likely.
     */
    private var clip = JOBS[0]

    override fun choosePlace(): Location.Place = PLACE

    override fun getClip(): String = clip

    fun prepare() {
        clip = JOBS[Random.nextInt(JOBS.size)]
    }

    companion object {
        private val PLACE = Location.Place("garden", 9)
        private val JOBS = arrayOf("garden/weed", "garden/water")
    }
}
