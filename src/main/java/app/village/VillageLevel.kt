package app.village

/**
 * A walking lane of the village; [Id.z] is its depth, on the scale of the village's navigation
 * nodes (road 9, house door 2, bench 34, tree 8).
 */
class VillageLevel(private val id: Id) {
    fun getId(): Id = id

    enum class Id(val z: Float) {
        ROAD(1500f),
        ABOVE_ROAD(1150f),
        BELOW_ROAD(900f),
        BENCH(1250f),
        // The dog's backyard (DogBenchScript's bone spots)
        BACKYARD(1000f),
        TREE(2000f),
        MEADOW(1800f),
        GARDEN(1300f),
        UFO_FIELD(1900f);

        companion object {
            fun defaultId(): Id = ROAD
        }
    }
}

class VillageLevels {
    private val meadow = VillageLevel(VillageLevel.Id.MEADOW)
    private val garden = VillageLevel(VillageLevel.Id.GARDEN)
    private val ufoField = VillageLevel(VillageLevel.Id.UFO_FIELD)

    fun getMeadow(): VillageLevel = meadow

    fun getGarden(): VillageLevel = garden

    fun getUfoField(): VillageLevel = ufoField

    fun getBunnyLevels(): List<VillageLevel> = listOf(meadow, garden)
}
