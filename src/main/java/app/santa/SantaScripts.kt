package app.santa

import app.motion.CowWalkTrack
import app.scenario.ClipScript

/**
 * A seasonal visitor's scene; with [setArrive] it first walks in to the middle of the village.
 */
open class ArrivalScript(id: String, vararg clips: String) : ClipScript(id, *clips) {
    private var arrive = false

    fun setArrive(value: Boolean) {
        arrive = value
    }

    override fun onInit() {
        if (arrive) {
            add(CowWalkTrack(0f))
        }
        super.onInit()
    }
}

class MorozScript : ArrivalScript("moroz", "greet", "gift", "leave")

class SantaScript : ArrivalScript("santa", "greet", "gift", "leave")
