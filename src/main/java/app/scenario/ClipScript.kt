package app.scenario

import app.arena.script.ScriptArenaActor

/**
 * A scene on one actor that plays [clips] in order, after any commands queued before its start,
 * and then finishes.
 */
open class ClipScript(id: String, private vararg val clips: String) : ScriptArenaActor(id) {
    override fun onInit() {
        for (clip in clips) {
            addPlay(clip)
        }
        startActions()
    }

    /**
     * Queues the clips of the abduction by the UFO: the actor looks up and is lifted away, while the
     * UFO, come over it once the actor gets to this point, plays its part.
     */
    fun setupUfo() {
        val actor = getArenaActor()
        val ufo = (actor.arenaScene as VillageArena).ufo
        addCallback {
            ufo.worldX = actor.worldX
            ufo.worldZ = actor.worldZ
            ufo.runScript(ClipScript("ufo_abduction", "abduction/beam", "abduction/lift", "abduction/fly_away"))
        }
        addPlay("ufo/look_up")
        addPlay("ufo/lift")
    }
}
