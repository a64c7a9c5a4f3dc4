/*
 * Declares the cow as an IdleActor of the village arena, named "cow", with fixed parameters.
 */
package cow

import app.scenario.IdleActor
import app.scenario.VillageArena

class CowActor(arena: VillageArena) : IdleActor(arena, "cow", 0x9E9E9E, 450f, 0f, 2200f)
