/*
 * Defines a dragonfly actor on the village meadow level, and the FlyScript it runs.
 */
package app.dragonfly

import app.arena.script.ArenaActor
import app.scenario.FlyScript
import app.scenario.VillageArena
import app.village.VillageLevel

/**
 * Holds only the arena that Dragonfly passes on to ArenaActor.
 */
class DragonflyArea(val arena: VillageArena)

class Dragonfly(area: DragonflyArea) : ArenaActor(area.arena) {
    init {
        name = "dragonfly"
        setLevelId(VillageLevel.Id.MEADOW)
    }
}

class DragonflyScript : FlyScript("dragonfly", "fly", "hover")
