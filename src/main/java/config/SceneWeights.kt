package config

import landscape.Villager

/**
 * The weight each villager's scene launchers get against the other launchers of the same actor.
 */
object SceneWeights {

    private val weights: Map<Villager, Int> = mapOf(Villager.GRANDMA to 1)

    fun weights(): Map<Villager, Int> = weights
}
