package app.arena.script

/**
 * Where a walk goes: the ground point (x, z). A walk that stops on arrival leaves the actor idle
 * there; otherwise its clip keeps playing for whatever comes next.
 */
class WalkCommand(val x: Float, val z: Float) {
    private var stopOnArrival = false

    fun setStopOnArrival(value: Boolean) {
        stopOnArrival = value
    }

    fun isStopOnArrival(): Boolean = stopOnArrival
}
