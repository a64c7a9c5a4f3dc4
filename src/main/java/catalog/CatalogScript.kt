package catalog

import rs.lib.mp.gl.actor.ActorScript
import runner.Sequence

/**
 * A script the grandpa's job catalog runs: the job's script, as a sequence of one.
 */
open class CatalogScript(job: ActorScript?) : Sequence() {
    init {
        if (job != null) startChild(job)
    }

    /**
     * The catalog has no job that can start; run, it ends as soon as one can.
     */
    class Waiting(private val catalog: ScriptCatalog) : CatalogScript(null) {
        override fun doStart() {
        }

        override fun doTick(deltaMs: Long) {
            super.doTick(deltaMs)
            if (catalog.findTask() != null) finish()
        }
    }
}
