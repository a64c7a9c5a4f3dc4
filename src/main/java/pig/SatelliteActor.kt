/*
 * Defines the satellite actor flown by the sputnik scene. It is drawn from the pig skeleton set at
 * 2.5 times scale, its static animation is the first loop name, and every glow update adds its
 * glow slots.
 */
package pig

import app.arena.script.ArenaActor
import app.scenario.VillageArena
import rs.lib.mp.pixi.setScale
import util.StringHash as NameSequence

class SatelliteActor: ArenaActor {
    constructor(arena: VillageArena) : super(arena) {
        this.name = "satellite"
        this.prefix = "pig"
        this.suffix = "pig"
        this.slotNames = arrayOf("satellite.skel")
        this.staticAnimation = loopNames[0]
        this.setScale(2.5f)
    }

    override fun updateGlowAttachments() {
        super.updateGlowAttachments()
        // Unlike the pig, the satellite applies its glow slots on every update, with no flag.
        applyLightSlots(glowNames)
    }

    companion object {
        val loopNames = NameSequence.generate("loop_", 2, 1)
        private val glowNamesLazy = lazy { createGlowNames() }

        private val glowNames: Array<String>
            get() = glowNamesLazy.value

        private fun createGlowNames(): Array<String> {
            val result = ArrayList<String>()
            var i = 1
            // The loop runs for i from 1 to 4, giving glow_1 through glow_4, built once on first
            // use.
            while (i < 5) {
                result.add("glow_$i")
                i++
            }
            return result.toTypedArray()
        }
    }
}
