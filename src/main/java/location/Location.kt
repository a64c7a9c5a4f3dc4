package location

/**
 * Where the grandpa is in the village: the kind of route he is on, and the places routes take.
 */
object Location {
    enum class RouteKind {
        ABOVE_ROAD,
        TREE,
        BACKYARD,
        BENCH
    }

    private val places = ArrayList<Place>()

    /**
     * A spot of the village at a navigation node, which one actor at a time may take.
     */
    class Place(val name: String, val node: Int) {
        var owner: String? = null

        init {
            places.add(this)
        }
    }

    fun getPlaces(): List<Place> = places
}
