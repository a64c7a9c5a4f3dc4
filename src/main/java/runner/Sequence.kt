package runner

import rs.lib.mp.gl.actor.ActorScript

/**
 * Runs its child scripts one after another on its actor and finishes after the last.
 */
open class Sequence : ActorScript(null) {
    private val children = ArrayDeque<ActorScript>()
    private var current: ActorScript? = null

    fun startChild(script: ActorScript) {
        children.addLast(script)
        if (isStarted && current == null) runNext()
    }

    /**
     * True while the running child waits for an event.
     */
    fun isWaiting(): Boolean {
        val child = current
        return child is WaitForEvent && !child.isFinished
    }

    override fun doStart() {
        super.doStart()
        runNext()
    }

    private fun runNext() {
        if (isFinished) return
        val next = children.removeFirstOrNull()
        current = next
        if (next == null) {
            finish()
            return
        }
        next.onFinishSignal.once { if (current === next) runNext() }
        runSubScript(next)
    }
}
