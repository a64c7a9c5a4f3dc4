package moves

import app.village.dog.Script
import behavior.TargetScript
import app.village.VillageLevel
import kotlin.random.Random

/**
 * The dog leaves the yard for a while: out to the road, out of sight, then back on the road.
 */
class HideScript : Script("dog_hide") {
    override fun build() {
        runScript(TargetScript(getArea().targetAt(VillageLevel.Id.ROAD)))
        addCallback { myActor.isVisible = false }
        addDelay(Random.nextLong(10_000L, 40_000L))
        addCallback { myActor.isVisible = true }
        startActions()
    }
}
