package command

import rs.lib.mp.gl.actor.ActorScript

/**
 * Runs [subScript] as the sub-script of the running script and finishes when it does; [callback]
 * then gets the sub-script.
 */
class RunScriptCommand(private val subScript: ActorScript, private val callback: ((Any?) -> Unit)? = null) : ActorState() {
    override fun onStart() {
        subScript.onFinishSignal.once { onScriptFinish() }
        host.runSubScript(subScript)
    }

    private fun onScriptFinish() {
        callback?.invoke(subScript)
        finish()
    }

    override fun onFinish() {
        if (isCancelled() && subScript.isStarted && !subScript.isFinished) {
            subScript.cancel()
        }
    }

    override fun getName(): String = "runScript($subScript)"
}
