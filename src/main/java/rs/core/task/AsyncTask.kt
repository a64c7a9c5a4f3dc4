/*
 * A task that also reports its end to one callback, after the listeners of the finish signal.
 */
package rs.core.task

open class AsyncTask : Task() {
    var onFinishCallback: OnFinishListener? = null

    fun interface OnFinishListener {
        fun onFinish(event: TaskEvent)
    }

    override fun afterFinish(e: TaskEvent) {
        onFinishCallback?.onFinish(e)
    }
}
