package yo.lib.mp.model.landscape

object NativeLandscapeIds {
    /**
     * The village, shown where no other landscape is chosen.
     */
    const val DEFAULT = "village"

    /**
     * The id's last dot-separated part, the id's segment in a landscape URL.
     */
    fun findShortId(id: String): String = id.substringAfterLast('.')
}
