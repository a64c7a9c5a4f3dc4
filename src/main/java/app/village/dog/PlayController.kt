package app.village.dog

import app.arena.script.Interaction
import app.scenario.VillageArena
import app.village.VillageLevel
import ufo.Ufo

/**
 * What the dog is asked to join: the interaction a scenario gives it, visits others ask for, and
 * the UFO.
 */
class PlayController(private val dog: DogActor) {
    private val interactions = Interactions(dog)
    private val requests = Requests()

    /**
     * The play a scenario has started: it is held by grandpa, who plays with the dog.
     */
    class Interactions(private val dog: DogActor) {
        fun getCurrent(): Interaction? = (dog.arenaScene as VillageArena).grandpa.getInteraction()
    }

    /**
     * A call for [actorName] to come to [x] on [placeId].
     */
    class Request(val actorName: String, val x: Float, val placeId: VillageLevel.Id)

    class Requests {
        private val list = ArrayList<Request>()

        fun add(request: Request) {
            list.add(request)
        }

        fun remove(request: Request) {
            list.remove(request)
        }

        fun findFor(actorName: String?): Request? = list.firstOrNull { it.actorName == actorName }
    }

    fun getInteractions(): Interactions = interactions

    fun getRequests(): Requests = requests

    fun getUfo(): Ufo = (dog.arenaScene as VillageArena).abductionState

    /**
     * In the open yard, away from the bench.
     */
    fun isOutdoors(actor: DogActor): Boolean = actor.getPlaceId() != VillageLevel.Id.BENCH && actor.isVisible
}
