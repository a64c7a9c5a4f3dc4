package app.arena.script

import command.ActorState
import rs.lib.mp.spine.SpineTrackEntry
import spine.SpineAnimationParams

/**
 * The last command of a script: starting it finishes the script. A skippable one that is not final
 * is passed over when more commands were queued after it; a final one always ends the script. The
 * actor's end clip, which the script handed it, plays to its end first.
 */
class FinishState : ActorState() {
    private var skippable = false
    private var final = false
    private var entry: SpineTrackEntry? = null

    fun setSkippable(value: Boolean) {
        skippable = value
    }

    fun setFinal(value: Boolean) {
        final = value
    }

    override fun onStart() {
        val processor = host.commandProcessor
        val hasMore = processor.getCommands().isNotEmpty() || processor.getDelayed().isNotEmpty()
        if (skippable && !final && hasMore) return finish()
        entry = host.getArenaActor().getEndAnimation()?.let { host.animationController.play(0, SpineAnimationParams(it)) }
        if (entry == null) end()
    }

    override fun onUpdate(dt: Float) {
        val e = entry ?: return
        if (e.isComplete() || e.isDisposed) end()
    }

    private fun end() {
        finish()
        host.finish()
    }

    override fun getName(): String = "finish"
}
