package catalog

import app.arena.script.ScriptTask
import app.fishing.winter.Busy
import app.fishing.winter.GrandpaActor
import app.fishing.winter.GrandpaAppleTreeScene
import app.fishing.winter.GrandpaWanderScript
import app.fishing.winter.PullUpsScene

/**
 * The grandpa's life loop and his jobs that start on their own (the scenes' launchers): the
 * catalog script running now, the wander or a job, or Waiting when no job could start. A scene
 * may also list the catalog among the grandpa's activities: it counts as running while there.
 */
class ScriptCatalog(private val grandpa: GrandpaActor) : Busy {
    private var tasks = createTasks()

    private fun createTasks(): List<ScriptTask> =
        listOfNotNull(
            GrandpaAppleTreeScene().apply { setActor(grandpa) }.getScriptTask(),
            PullUpsScene().apply { setActor(grandpa) }.getScriptTask()
        )

    var currentScript: CatalogScript? = null
        private set

    override fun isRunning(): Boolean {
        if (grandpa.getActivities().contains(this)) return true
        val script = currentScript ?: return false
        return script !is CatalogScript.Waiting && script.isStarted && !script.isFinished
    }

    /**
     * The available job of the highest weight; with none the catalog is Waiting.
     */
    fun findTask(): ScriptTask? {
        val task = tasks.filter { it.isAvailable() }.maxByOrNull { it.getWeight() }
        if (task == null && !isRunning()) currentScript = CatalogScript.Waiting(this)
        return task
    }

    /**
     * Runs the grandpa's wander as the catalog's script; when it ends the catalog starts it again.
     */
    fun start() {
        val script = CatalogScript(GrandpaWanderScript())
        currentScript = script
        grandpa.runScript(script) { start() }
    }

    /**
     * The catalog script that runs [task]'s job on the grandpa.
     */
    fun createScript(task: ScriptTask): CatalogScript {
        val script = CatalogScript(task.start(grandpa))
        // A job's scene runs once, so the next pick comes from fresh scenes; a job that is not
        // repeatable stays done.
        tasks = createTasks().zip(tasks) { fresh, old -> if (old.getCount() > 0 && !old.isRepeatable()) old else fresh }
        currentScript = script
        return script
    }
}
