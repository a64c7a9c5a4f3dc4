/*
 * Declares the dragon as an IdleActor of the village arena, named "dragon", with fixed parameters.
 */
package dragon

import app.scenario.IdleActor
import app.scenario.VillageArena

class DragonActor(arena: VillageArena) : IdleActor(arena, "dragon", 0x64DD17, -1500f, 900f, 5000f)
