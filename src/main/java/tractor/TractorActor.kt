/*
 * The tractor, an idle actor in the village arena with fixed settings.
 */
package tractor

import app.scenario.IdleActor
import app.scenario.VillageArena

class TractorActor(arena: VillageArena) : IdleActor(arena, "tractor", 0xFF6F00, 600f, 0f, 1300f)
