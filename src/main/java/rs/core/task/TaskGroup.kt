package rs.core.task

import rs.core.RsError

/**
 * Runs its children at the same time and finishes when all have finished, with the first
 * child's error if any had one.
 */
class TaskGroup : AsyncTask() {
    private val children = ArrayList<Task>()
    private var firstError: RsError? = null

    fun add(task: Task) {
        children.add(task)
    }

    override fun doStart() {
        for (task in children.toList()) {
            if (task.isFinished) continue
            task.onFinishSignal.add(::onChildFinish)
            if (!task.isRunning) task.start()
        }
        checkAllFinished()
    }

    override fun doCancel() {
        for (task in children) {
            task.onFinishSignal.remove(::onChildFinish)
            task.cancel()
        }
    }

    private fun onChildFinish(e: TaskEvent) {
        e.task.onFinishSignal.remove(::onChildFinish)
        if (firstError == null) firstError = e.task.error
        checkAllFinished()
    }

    private fun checkAllFinished() {
        if (isFinished || children.any { !it.isFinished }) return
        val error = firstError ?: children.firstNotNullOfOrNull { it.error }
        if (error != null) errorFinish(error) else done()
    }
}
