/*
 * Tracks a task's lifecycle as flags and two signals. start runs at most once, and every way of
 * finishing goes through one private finish, which sets the flags before any hook or listener
 * runs.
 */
package rs.core.task

import rs.core.RsError
import rs.core.event.ValueSignal

/**
 * Finishes once, through [done], [errorFinish] or [cancel]; each way runs [doFinish] and then
 * dispatches [onFinishSignal].
 */
open class Task {
    val onStartSignal = ValueSignal<TaskEvent>()
    val onFinishSignal = ValueSignal<TaskEvent>()

    var error: RsError? = null
        private set

    var isRunning = false
        private set

    var isFinished = false
        private set

    var isCancelled = false
        private set

    /**
     * A task that has not finished is not a success, and a cancelled one never is, even without an
     * error.
     */
    val isSuccess: Boolean
        get() = isFinished && !isCancelled && error == null

    fun start() {
        // Starting twice throws IllegalStateException, and so does starting after a finish, e.g.
        // after a cancel before start.
        check(!isRunning && !isFinished) { "Task already started" }
        isRunning = true
        onStartSignal.dispatch(TaskEvent(TaskEvent.START, this))
        doStart()
    }

    fun startOrContinue() {
        if (!isRunning && !isFinished) start()
    }

    fun cancel() {
        if (isFinished) return
        isCancelled = true
        // A task cancelled before it started skips doCancel, since nothing of it is running to
        // stop.
        if (isRunning) doCancel()
        finish()
    }

    protected fun done() = finish()

    protected fun errorFinish(e: RsError) {
        if (isFinished) return
        error = e
        finish()
    }

    open fun doStart() {
    }

    open fun doCancel() {
    }

    open fun doFinish(e: TaskEvent) {
    }

    internal open fun afterFinish(e: TaskEvent) {
    }

    private fun finish() {
        if (isFinished) return
        isRunning = false
        isFinished = true
        val e = TaskEvent(TaskEvent.FINISH, this)
        // doFinish runs before the signal's listeners, and afterFinish runs after them.
        doFinish(e)
        onFinishSignal.dispatch(e)
        afterFinish(e)
    }
}
