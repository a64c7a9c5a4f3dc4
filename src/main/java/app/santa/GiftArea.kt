package app.santa

import app.arena.script.ArenaActor
import app.scenario.VillageArena

/**
 * The gifts under the tree; slot i belongs to the actor named SLOTS[i].
 */
class GiftArea(private val arena: VillageArena) {
    private val gifts = mutableListOf<Gift>()

    fun clear() {
        for (gift in gifts) {
            gift.removeFromParent()
            gift.dispose()
        }
        gifts.clear()
    }

    fun findSlot(actor: ArenaActor): Int = SLOTS.indexOf(actor.name)

    fun add(gift: Gift) {
        gifts.add(gift)
        arena.container.addChild(gift)
    }

    fun removeGift(gift: Gift) {
        gifts.remove(gift)
        gift.removeFromParent()
    }

    /**
     * The wrapped gift in [actorName]'s slot.
     */
    fun findGiftFor(actorName: String): Gift? = gifts.firstOrNull {
        it.getState() == Gift.State.WAITING_FOR_UNWRAP && SLOTS.getOrNull(it.getSlot()) == actorName
    }

    companion object {
        private val SLOTS = arrayOf("grandpa", "grandma")
    }
}
