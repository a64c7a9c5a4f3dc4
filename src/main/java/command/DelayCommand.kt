/*
 * Counts frame seconds as milliseconds and finishes once the total reaches the delay; a zero or
 * negative delay finishes at start.
 */
package command

/**
 * Waits [ms] milliseconds of script time, then finishes.
 */
open class DelayCommand(private val ms: Long) : ActorState() {
    private var elapsed = 0f

    override fun onStart() {
        elapsed = 0f
        if (ms <= 0L) finish()
    }

    override fun onUpdate(dt: Float) {
        elapsed += dt * 1000f
        if (elapsed >= ms) {
            finish()
        }
    }

    override fun getName(): String = "delay($ms)"
}
