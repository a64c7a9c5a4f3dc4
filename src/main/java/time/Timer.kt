package time

import android.os.Handler
import android.os.Looper
import rs.core.event.ValueSignal

/**
 * Ticks every [delayMs] on the thread that built it (the main thread when that one has no
 * looper), [repeatCount] times, or forever when it is 0. The tick passes the timer.
 */
class Timer(private var delayMs: Long, private val repeatCount: Int = 0) {
    val onTick = ValueSignal<Timer>()

    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val tickRunnable = Runnable { tick() }
    private var running = false
    private var count = 0

    fun isRunning(): Boolean = running

    fun setDelay(delayMs: Long) {
        this.delayMs = delayMs
    }

    /**
     * Starts counting from zero, with the current delay, whether or not it was running.
     */
    fun start() {
        handler.removeCallbacks(tickRunnable)
        count = 0
        running = true
        handler.postDelayed(tickRunnable, delayMs)
    }

    /**
     * Same as [start]: a one-shot timer that has fired is armed again, as MainFragment's
     * hide-UI timer needs on each touch.
     */
    fun reset() = start()

    fun stop() {
        handler.removeCallbacks(tickRunnable)
        running = false
    }

    private fun tick() {
        count++
        if (repeatCount in 1..count) {
            running = false
        } else {
            handler.postDelayed(tickRunnable, delayMs)
        }
        onTick.dispatch(this)
    }
}
