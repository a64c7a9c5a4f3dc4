package app.grandma

import app.arena.script.ArenaActor
import app.motion.CowWalkTrack
import app.motion.TaskStepScript
import app.santa.Gift
import app.scenario.VillageArena

/**
 * Grandma's side of unwrapping a gift, as grandpa's UnwrapGiftScene does it: she steps up on the
 * side opposite the gift's facing, opens it, and the gift leaves the area.
 */
class GiftUnwrapping {
    class GrandmaStep(private val grandma: ArenaActor, private val gift: Gift) : TaskStepScript.Step() {
        override fun build(script: TaskStepScript) {
            script.add(CowWalkTrack(gift.worldX - gift.directionSign * REACH))
            script.addPlay("gift/open_jaw")
            script.addCallback {
                (grandma.arenaScene as VillageArena).gifts.removeGift(gift)
                gift.dispose()
            }
        }
    }

    companion object {
        private const val REACH = 27.1f
    }
}
