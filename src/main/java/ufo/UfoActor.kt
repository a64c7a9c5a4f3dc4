/*
 * The UFO, an idle actor in the village arena with fixed settings.
 */
package ufo

import app.scenario.IdleActor
import app.scenario.VillageArena

class UfoActor(arena: VillageArena) : IdleActor(arena, "ufo", 0x00E5FF, 0f, 600f, 3000f)
