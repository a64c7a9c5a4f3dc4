package app.village.dog

import app.village.VillageLevel
import navigation.PathNavigation
import scene.Target
import spine.ValueRange

/**
 * The dog's places: levels of the village, each around the x of a navigation node, with the span
 * of ground the dog roams there.
 */
class DogArea(private val nav: PathNavigation) {
    private val landmarks = NODES.keys.filter { it != VillageLevel.Id.ROAD }.map { VillageLevel(it) }

    fun getLandmark(id: VillageLevel.Id): VillageLevel = landmarks.firstOrNull { it.getId() == id } ?: VillageLevel(id)

    /**
     * The places in the yard, where the dog may stop.
     */
    fun getLandmarks(): List<VillageLevel> = landmarks

    fun getPlaceIds(): List<VillageLevel.Id> = landmarks.map { it.getId() }

    /**
     * A level the dog has no place on is taken as the road.
     */
    fun getX(id: VillageLevel.Id): Float = nav.getPoint(NODES[id] ?: NODES.getValue(VillageLevel.Id.ROAD)).getPosition().coords[0]

    fun targetAt(id: VillageLevel.Id): Target = Target(getX(id), id)

    fun getWalkRange(id: VillageLevel.Id): ValueRange {
        val x = getX(id)
        return ValueRange(x - HALF_WIDTH, x + HALF_WIDTH)
    }

    companion object {
        private const val HALF_WIDTH = 150f

        private val NODES = mapOf(
            VillageLevel.Id.BENCH to 34,
            VillageLevel.Id.ABOVE_ROAD to 2,
            VillageLevel.Id.TREE to 8,
            VillageLevel.Id.BACKYARD to 3,
            VillageLevel.Id.ROAD to 9
        )
    }
}
