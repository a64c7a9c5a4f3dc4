package app.bunny

import app.arena.script.ArenaActor
import app.scenario.FlyScript
import app.scenario.VillageArena

/**
 * The Easter bunnies; they come out of their burrow at [HOME_X].
 */
class BunnyArea(val arena: VillageArena) {
    companion object {
        const val HOME_X = 600f
    }
}

class Bunny(area: BunnyArea) : ArenaActor(area.arena) {
    init {
        name = "bunny"
    }

    fun placeAtHome() {
        worldX = BunnyArea.HOME_X
    }
}

class BunnyScript : FlyScript("bunny_easter", "hop", "hide_egg", "look_around")
