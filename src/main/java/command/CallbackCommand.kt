package command

/**
 * Calls [callback] with itself when it starts, then finishes.
 */
class CallbackCommand(private val callback: (Any?) -> Unit) : ActorState() {
    override fun onStart() {
        callback(this)
        finish()
    }

    override fun getName(): String = "callback"
}
