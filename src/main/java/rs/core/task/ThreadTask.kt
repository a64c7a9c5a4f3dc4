/*
 * Bridges two threads: the inner task is built and run on the controller's thread, and its outcome
 * is posted back and copied onto this task.
 */
package rs.core.task

import platform.ThreadAssert
import rs.core.thread.ThreadController

/**
 * Builds and runs the task from [factory] on [controller]'s thread. Its end is reported on the
 * thread that started this task.
 */
class ThreadTask(private val controller: ThreadController, private val factory: () -> Task) : Task() {
    @Volatile
    var task: Task? = null
        private set

    override fun doStart() {
        // A starting thread without a looper has no controller, so the result is then reported on
        // the controller's thread.
        val starter = ThreadAssert.currentController() ?: controller
        controller.post {
            // If this task was cancelled before the posted work ran, no inner task is built.
            if (isFinished) return@post
            val task = factory()
            this.task = task
            task.onFinishSignal.add { starter.post { finishLike(task) } }
            // A factory may return a task that has already finished, whose finish signal never
            // fires again, so its outcome is posted here directly.
            if (task.isFinished) starter.post { finishLike(task) } else if (!task.isRunning) task.start()
        }
    }

    override fun doCancel() {
        val task = task ?: return
        controller.post { task.cancel() }
    }

    private fun finishLike(task: Task) {
        val error = task.error
        when {
            isFinished -> return
            task.isCancelled -> cancel()
            error != null -> errorFinish(error)
            else -> done()
        }
    }
}
