package util

import time.Timer
import kotlin.math.min

/**
 * Runs [action] once per enabling, after a delay that doubles with each run (5 s, 10 s ... 320 s),
 * so failing work is retried less and less often. Disabling cancels a pending run.
 */
class AutoRepeater(private val action: () -> Unit) {
    private var runCount = 0

    private val timer = Timer(FIRST_DELAY_MS, 1).apply { onTick.add { run() } }

    fun getCounter(): Int = runCount

    fun counter(): Int = runCount

    fun setEnabled(value: Boolean) {
        if (!value) {
            timer.stop()
            return
        }
        if (timer.isRunning()) return
        timer.setDelay(FIRST_DELAY_MS shl min(runCount, MAX_DOUBLINGS))
        timer.start()
    }

    fun setRunning(value: Boolean) = setEnabled(value)

    private fun run() {
        runCount++
        action()
    }

    companion object {
        private const val FIRST_DELAY_MS = 5000L
        private const val MAX_DOUBLINGS = 6
    }
}
