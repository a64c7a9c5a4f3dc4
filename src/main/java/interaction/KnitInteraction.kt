package interaction

import knitting.KnitOwner
import knitting.KnitProgress
import kotlin.random.Random

/**
 * A knitting request: the item to knit, chosen when it is made, and its phase.
 */
class KnitInteraction(private val owner: KnitOwner, private val progress: KnitProgress) {

    enum class Phase {
        KNIT,
        FINISH
    }

    private val itemId = Random.nextInt(ITEM_COUNT)
    private var phase = Phase.KNIT

    fun itemId(): Int = itemId

    fun phase(): Phase = phase

    fun finish() {
        phase = Phase.FINISH
        owner.setInteraction(null)
    }

    companion object {
        private const val ITEM_COUNT = 4
    }
}
