/*
 * Declares the baba_yaga actor as an IdleActor with fixed arguments.
 */
package witch

import app.scenario.IdleActor
import app.scenario.VillageArena

class YagaActor(arena: VillageArena) : IdleActor(arena, "baba_yaga", 0x4A148C, -300f, 500f, 3500f)
