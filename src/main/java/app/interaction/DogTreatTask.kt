package app.interaction

import app.arena.script.ArenaActor
import app.fishing.winter.SosiskaActor
import interactions.InteractionGrandpaDogPlay

/**
 * Grandpa gives the dog a sausage: the sausage lies where the dog comes to eat it while the treat
 * lasts.
 */
class DogTreatTask(grandpa: ArenaActor, dog: ArenaActor) : InteractionGrandpaDogPlay(grandpa, dog, "dog_eats_sausage") {
    private var sausage: SosiskaActor? = null

    override fun doStart() {
        val prop = SosiskaActor(first.arenaScene)
        prop.worldX = Target().coords[0]
        prop.worldZ = first.worldZ
        prop.addToStage()
        sausage = prop
    }

    override fun doCancel() {
        sausage?.removeFromParent()
        sausage = null
    }
}
