/*
 * Santa, an idle actor in the village arena with fixed settings.
 */
package seasonal

import app.scenario.IdleActor
import app.scenario.VillageArena

class SantaActor(arena: VillageArena) : IdleActor(arena, "santa", 0xC62828, 250f, 0f, 1100f)
