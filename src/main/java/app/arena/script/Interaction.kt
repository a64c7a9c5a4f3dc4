package app.arena.script

/**
 * A joint action of several actors, started once and cancelled at most once.
 */
open class Interaction {
    private var started = false
    private var cancelled = false

    fun isStarted(): Boolean = started

    fun isCancelled(): Boolean = cancelled

    fun start() {
        if (started) return
        started = true
        doStart()
    }

    fun cancel() {
        if (cancelled) return
        cancelled = true
        doCancel()
    }

    protected open fun doStart() {
    }

    protected open fun doCancel() {
    }
}
