package knitting

import interaction.KnitInteraction

/**
 * The knitter's side of the knit settings: the interaction she knits for, whose item is hers.
 */
class KnitOwner {

    private var interaction: KnitInteraction? = null

    fun setInteraction(value: KnitInteraction?) {
        interaction = value
    }

    fun currentItem(): Int = interaction?.itemId() ?: -1

    fun resetState() {
        interaction = null
    }
}
