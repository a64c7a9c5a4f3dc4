/*
 * Defines a butterfly, moth or firefly actor on the garden level, named after its Type, and the
 * FlyScript it runs.
 */
package app.butterfly

import app.arena.script.ArenaActor
import app.scenario.FlyScript
import app.village.VillageLevel
import butterfly.ButterflyLayer

class Butterfly(area: ButterflyLayer, val type: Type) : ArenaActor(area.arena) {
    init {
        // The name is the Type's name in lower case; for example, MOTH gives "moth".
        name = type.name.lowercase()
        setLevelId(VillageLevel.Id.GARDEN)
    }

    enum class Type {
        BUTTERFLY,
        MOTH,
        FIREFLY
    }
}

class ButterflyScript : FlyScript("butterfly", "fly", "sit", "fly")
