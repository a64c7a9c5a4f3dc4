/*
 * Defines a bug actor on the village garden level, and the FlyScript it runs.
 */
package app.bug

import app.arena.script.ArenaActor
import app.scenario.FlyScript
import app.scenario.VillageArena
import app.village.VillageLevel

/**
 * Holds only the arena that Bug passes on to ArenaActor.
 */
class BugArea(val arena: VillageArena)

class Bug(area: BugArea) : ArenaActor(area.arena) {
    init {
        name = "bug"
        setLevelId(VillageLevel.Id.GARDEN)
    }
}

class BugScript : FlyScript("bug", "crawl", "idle")
