/*
 * Finishes when its timer ticks after the given delay; cancelling stops the timer.
 */
package rs.core.task

import time.Timer

class DelayTask(delayMs: Long) : Task() {
    private val timer = Timer(delayMs, 1)

    init {
        timer.onTick.add { done() }
    }

    override fun doStart() {
        timer.start()
    }

    override fun doCancel() {
        timer.stop()
    }
}
