package grandma

import android.os.SystemClock
import app.arena.script.ArenaActor
import app.arena.script.ScriptTask
import app.fishing.winter.KnitScene
import app.scenario.VillageArena
import rs.lib.mp.gl.actor.ActorScript
import util.RandomUtil

/**
 * Grandma's life: whenever no script runs, she starts one of her scenes, picked by weight among
 * those whose delay since their last run has passed; without one she loops her idle clip.
 */
class GrandmaActor(arena: VillageArena) : ArenaActor(arena) {
    // Her scenes come again once their delay has passed
    private val sceneTasks: Array<ScriptTask> = arrayOf(KnitScene.GrandmaKnitActor().apply { setRepeatable(true) })
    // Uptimes: the clock of the frame loop and the timers, so a delay passes as the scenes play
    private val lastRunTimes = HashMap<ScriptTask, Long>()
    private var isLiving = false

    init {
        name = "grandma"
        setFolder("grandma")
        setSkeletons(arrayOf("grandma.skel"))
        setDefaultAnimation(IDLE)
        spineObject.color = 0xAD1457
        setWorldX(-200f)
        setWorldZ(1250f)
    }

    fun start() {
        isLiving = true
        onLoad { live() }
    }

    private fun live() {
        if (!isLiving || isDisposed || script != null) return
        val task = pickTask()
        val scene = task?.let {
            lastRunTimes[it] = SystemClock.uptimeMillis()
            it.start(this)
        }
        if (scene == null) {
            // She idles (her default clip loops) and looks for a scene again later.
            threadController.postDelayed(::live, IDLE_MS)
            return
        }
        runScript(scene)
    }

    private fun pickTask(): ScriptTask? {
        val now = SystemClock.uptimeMillis()
        val ready = sceneTasks.filter {
            val last = lastRunTimes[it]
            it.isEnabled() && it.isAvailable() && (last == null || now - last >= it.getDelay() * 1000f)
        }
        if (ready.isEmpty()) return null
        return RandomUtil.weighted(*ready.map { it.getWeight() to it }.toTypedArray())
    }

    override fun doScriptFinish(script: ActorScript) {
        reset()
        threadController.post(::live)
    }

    override fun doDispose() {
        isLiving = false
        super.doDispose()
    }

    companion object {
        private const val IDLE = "idle/default"
        private const val IDLE_MS = 10000L
    }
}
