package scene

import command.ActorState
import app.village.VillageLevel

/**
 * Where a dog goes: a world x on a level (null: the level it is on), the direction it faces on
 * arrival (0: as it walked) and what it does there.
 */
open class Target(private val x: Float, private val placeId: VillageLevel.Id?) {
    class Step(val count: Int)

    private var arrivalDirection = 0

    open fun getX(): Float = x

    /**
     * The world x to walk to on a place whose landmark stands at [placeX].
     */
    open fun resolveX(placeX: Float): Float = x

    fun getPlaceId(): VillageLevel.Id? = placeId

    fun getArrivalDirection(): Int = arrivalDirection

    fun setArrivalDirection(value: Int) {
        arrivalDirection = value
    }

    open fun isAvailable(): Boolean = true

    /**
     * The command run on arrival; null when arriving is all.
     */
    open fun createArrivalTask(): ActorState? = null
}
