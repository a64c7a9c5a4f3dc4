package app.arena.script

import command.ActorState

/**
 * The last command of a script: starting it finishes the script. A skippable one that is not final
 * is passed over when more commands were queued after it; a final one always ends the script.
 */
class FinishState : ActorState() {
    private var skippable = false
    private var final = false

    fun setSkippable(value: Boolean) {
        skippable = value
    }

    fun setFinal(value: Boolean) {
        final = value
    }

    override fun onStart() {
        val processor = host.commandProcessor
        val hasMore = processor.getCommands().isNotEmpty() || processor.getDelayed().isNotEmpty()
        finish()
        if (skippable && !final && hasMore) return
        host.finish()
    }

    override fun getName(): String = "finish"
}
