package app.scenario

import app.arena.script.ScriptArenaActor
import app.motion.CowWalkTrack
import kotlin.random.Random

/**
 * A small animal comes in to a random spot near the middle, plays [clips] there and leaves past
 * the edge it faced at the start: it leaves the stage with the script.
 */
open class FlyScript(id: String, private val moveClip: String, private vararg val clips: String) : ScriptArenaActor(id) {
    override fun onInit() {
        val actor = getArenaActor()
        val exitX = actor.edgeX(actor.direction)
        add(CowWalkTrack(Random.nextInt(-300, 300).toFloat(), moveClip))
        for (clip in clips) {
            addPlay(clip)
        }
        add(CowWalkTrack(exitX, moveClip))
        startActions()
    }

    override fun doFinish() {
        super.doFinish()
        getArenaActor().removeFromParent()
    }
}
