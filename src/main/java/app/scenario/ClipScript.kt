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
     * Queues the clips of the abduction by the UFO: the actor looks up and is lifted away.
     */
    fun setupUfo() {
        addPlay("ufo/look_up")
        addPlay("ufo/lift")
    }
}
