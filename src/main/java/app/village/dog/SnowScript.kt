package app.village.dog

import app.arena.script.ArenaActor

/**
 * The dog dives under the snow and comes up [DISTANCE] further on.
 */
class SnowScript : Script("dog_under_snow") {
    override fun build() {
        addPlay("scene/snow/start")
        addCallback {
            myActor.setWorldX(myActor.getWorldX() + myActor.directionSign * DISTANCE * myActor.vectorScale)
        }
        addPlay("scene/snow/end")
        startActions()
    }

    companion object {
        private const val DISTANCE = 600f

        /**
         * Whether the dive ends on the dog's place.
         */
        fun isPossible(actor: ArenaActor): Boolean {
            val dog = actor as DogActor
            val range = dog.getWalkRange()
            val x = dog.getWorldX() + dog.directionSign * DISTANCE * dog.vectorScale
            return x > range.min && x < range.max
        }
    }
}
