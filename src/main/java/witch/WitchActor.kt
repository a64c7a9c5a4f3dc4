/*
 * Declares the witch as an IdleActor with fixed arguments.
 */
package witch

import app.scenario.IdleActor
import app.scenario.VillageArena

class WitchActor(arena: VillageArena) : IdleActor(arena, "witch", 0x311B92, 300f, 550f, 3500f)
