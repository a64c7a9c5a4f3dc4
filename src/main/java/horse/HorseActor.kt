/*
 * Declares the horse as an IdleActor built from fixed arguments, with nothing of its own.
 */
package horse

import app.scenario.IdleActor
import app.scenario.VillageArena

class HorseActor(arena: VillageArena) : IdleActor(arena, "horse", 0x6D4C41, -550f, 0f, 1700f)
