package road

import app.village.VillageLevel
import scene.Target

/**
 * The road in front of the yard, which the dog walks along when it comes from outside.
 */
class Road {
    class Lane {
        fun getZ(): Float = VillageLevel.Id.ROAD.z
    }

    /**
     * Where the dog crosses the road into the yard.
     */
    class Crossing : Target(CROSSING_X, VillageLevel.Id.ROAD)

    companion object {
        private const val CROSSING_X = -200f

        /**
         * From the road end the dog faces, in to the crossing.
         */
        fun approach(direction: Int): Target {
            val target = Crossing()
            target.setArrivalDirection(direction)
            return target
        }
    }
}
