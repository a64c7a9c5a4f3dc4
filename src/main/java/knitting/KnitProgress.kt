package knitting

/**
 * The items grandma has on her needles, oldest first; the oldest one is the item she knits now.
 */
class KnitProgress {

    private val items = ArrayList<Int>()
    private val owner = KnitOwner()

    /**
     * The knitter these settings belong to.
     */
    fun getOwner(): KnitOwner = owner

    fun hasItem(itemId: Int): Boolean = items.contains(itemId)

    fun addItem(itemId: Int) {
        items.add(itemId)
    }

    fun currentItem(): Int = items.firstOrNull() ?: -1
}
