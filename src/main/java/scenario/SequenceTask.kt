package scenario

import rs.lib.mp.gl.actor.ActorScript
import runner.Sequence

/**
 * A sequence of the one script.
 */
class SequenceTask(script: ActorScript) : Sequence() {
    init {
        startChild(script)
    }
}
