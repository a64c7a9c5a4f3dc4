package character

import app.arena.script.ScriptArenaActor
import app.scenario.SceneSize
import app.scenario.VillageArena
import pig.PigChangePose
import rs.lib.mp.gl.actor.ActorScript

/**
 * A scene of the pig's: [startScene] queues its commands when it starts, [playSledAnimation] queues
 * more whenever the queue runs empty, and [cleanup] undoes the scene's changes when it finishes.
 */
abstract class ScriptScene(id: String) : ScriptArenaActor(id) {
    /**
     * Set by [startScene] to leave the scene paused once it has started.
     */
    var isPausedInitially = false

    private var wasVisible = true

    val arena: VillageArena
        get() = getArenaActor().arenaScene as VillageArena

    val poseActor: PoseActor<*>
        get() = getActor() as PoseActor<*>

    /**
     * The arena is paused while the landscape is hidden.
     */
    val isVisible: Boolean
        get() = !arena.isPaused()

    open fun startScene() {
    }

    open fun playSledAnimation() {
    }

    open fun cleanup() {
    }

    open fun onVisibilityChanged(value: Boolean) {
    }

    open fun updateWind(deltaMs: Long) {
    }

    override fun onInit() {
        super.onInit()
        wasVisible = isVisible
        startScene()
        if (isPausedInitially) {
            paused = true
        }
    }

    override fun onThink() {
        super.onThink()
        playSledAnimation()
    }

    override fun doTick(deltaMs: Long) {
        super.doTick(deltaMs)
        val visible = isVisible
        if (visible != wasVisible) {
            wasVisible = visible
            onVisibilityChanged(visible)
        }
        updateWind(deltaMs)
    }

    override fun doFinish() {
        cleanup()
        super.doFinish()
    }

    /**
     * Resets the actor before the scene places it.
     */
    fun prepare() {
        refreshActor()
    }

    fun stage(): SceneSize = SceneSize

    fun setScenePose(pose: PigPose) {
        add(PigChangePose(pose))
    }

    fun complete() {
        startActions()
    }

    /**
     * The callback gets this scene; callbacks typed (Any?) -> Unit take the base's form.
     */
    @JvmName("addSceneCallback")
    fun addCallback(callback: (ActorScript) -> Unit) {
        addCallback { _: Any? -> callback(this) }
    }
}
