package rs.core.task

/**
 * Runs its children one after another. A child's error or cancel ends this task the same way,
 * unless the child was added as optional.
 */
open class CompositeTask : AsyncTask() {
    private class Child(val task: Task, val optional: Boolean)

    private val children = ArrayList<Child>()
    private var index = 0
    private var current: Child? = null

    fun add(task: Task, optional: Boolean = false) {
        children.add(Child(task, optional))
    }

    fun addOrNot(task: Task?) {
        if (task != null) add(task)
    }

    /**
     * Called at start, before the first child runs: the place to add children.
     */
    open fun doInit() {
    }

    override fun doStart() {
        doInit()
        next()
    }

    override fun doCancel() {
        val task = current?.task ?: return
        task.onFinishSignal.remove(::onChildFinish)
        task.cancel()
    }

    private fun next() {
        if (isFinished) return
        if (index == children.size) {
            current = null
            done()
            return
        }
        val child = children[index++]
        current = child
        val task = child.task
        if (task.isFinished) {
            afterChild(child)
            return
        }
        task.onFinishSignal.add(::onChildFinish)
        if (!task.isRunning) task.start()
    }

    private fun onChildFinish(e: TaskEvent) {
        e.task.onFinishSignal.remove(::onChildFinish)
        val child = current ?: return
        if (child.task !== e.task) return
        afterChild(child)
    }

    private fun afterChild(child: Child) {
        val task = child.task
        if (!child.optional) {
            if (task.isCancelled) {
                cancel()
                return
            }
            val error = task.error
            if (error != null) {
                errorFinish(error)
                return
            }
        }
        next()
    }
}
