package app.fishing.winter

/**
 * What the winter fishing can pull out of the hole, and how long a fishing session lasts at most.
 */
class FishCatalog(private val successFish: List<String>, private val trash: List<String>, private val maxDuration: Float) {

    fun successFish(): List<String> = successFish

    fun trash(): List<String> = trash

    fun maxDuration(): Float = maxDuration

    companion object {
        // The gold fish is last: the scene compares a catch with the last entry to add the glare.
        val CATALOG = FishCatalog(listOf("fish", "gold_fish"), listOf("banka", "boot"), 120f)
    }
}
