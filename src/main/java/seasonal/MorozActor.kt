/*
 * Moroz, an idle actor in the village arena with fixed settings.
 */
package seasonal

import app.scenario.IdleActor
import app.scenario.VillageArena

class MorozActor(arena: VillageArena) : IdleActor(arena, "moroz", 0x1565C0, -100f, 0f, 1000f)
