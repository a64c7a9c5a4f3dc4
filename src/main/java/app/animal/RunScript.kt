package app.animal

import app.motion.CowWalkTrack
import app.scenario.ClipScript

/**
 * Runs across to the edge the actor faces, with the clip [animation].
 */
class RunScript(private val animation: String) : ClipScript("run") {
    override fun onInit() {
        val actor = getArenaActor()
        add(CowWalkTrack(actor.edgeX(actor.direction), animation).also { it.setRunning(true) })
        super.onInit()
    }
}
