package command

import app.arena.script.ArenaActor
import app.arena.script.ScriptArenaActor
import rs.core.event.ValueSignal

/**
 * A queued command of a script. The [CommandProcessor] starts it, updates it every tick with the
 * frame's seconds until it calls [finish], then runs the next one. Subclasses name the start and
 * update hooks in several ways; each is called at its role's point.
 */
abstract class ActorState {
    private var owner: ScriptArenaActor? = null
    private val onFinish = ValueSignal<ActorState>()
    private var cancelled = false
    private var looping = false

    var isStarted = false
        private set

    var isFinished = false
        private set

    /**
     * The script that runs this command; set when the command starts.
     */
    val host: ScriptArenaActor
        get() = owner ?: throw IllegalStateException("command not started, name=${getName()}")

    fun getOwner(): ArenaActor = host.getArenaActor()

    val actor: ArenaActor
        @JvmName("actorValue") get() = getOwner()

    open val actionName: String
        get() = getName()

    fun getOnFinish(): ValueSignal<ActorState> = onFinish

    fun isCancelled(): Boolean = cancelled

    fun setCancelled(value: Boolean) {
        cancelled = value
    }

    fun isLooping(): Boolean = looping

    fun setLooping(value: Boolean) {
        looping = value
    }

    open fun getLabel(): String = javaClass.simpleName

    open fun getName(): String = getLabel()

    fun launch(script: ScriptArenaActor) {
        owner = script
        isStarted = true
        onStart()
        if (isFinished) return
        start()
        if (isFinished) return
        onEnter()
        if (isFinished) return
        apply()
        if (isFinished) return
        enqueuePoseChanges()
    }

    protected open fun onStart() {
    }

    protected open fun start() {
    }

    protected open fun onEnter() {
    }

    protected open fun apply() {
    }

    protected open fun enqueuePoseChanges() {
    }

    fun tick(dt: Float) {
        if (!isStarted || isFinished) return
        onUpdate(dt)
        if (isFinished) return
        update(dt)
    }

    protected open fun onUpdate(dt: Float) {
    }

    protected open fun update(dt: Float) {
    }

    open fun finish() {
        if (isFinished) return
        isFinished = true
        onFinish()
        onFinish.dispatch(this)
    }

    fun complete() {
        finish()
    }

    /**
     * Called once when the command ends, finished or cancelled, before the finish signal.
     */
    protected open fun onFinish() {
    }

    /**
     * Finishes once [condition] holds.
     */
    fun updateUntil(dt: Float, condition: () -> Boolean) {
        if (condition()) finish()
    }

    fun waitFor(dt: Float, condition: () -> Boolean) {
        updateUntil(dt, condition)
    }

    /**
     * Finishes when the current clip of [track] has played to its end; a looping command keeps
     * going.
     */
    fun advance(track: Int, dt: Float) {
        if (looping) return
        if (isTrackComplete(track)) finish()
    }

    /**
     * Runs [block] and finishes when the current clip of [track] has played to its end.
     */
    fun onTrackComplete(track: Int, dt: Float, block: () -> Unit) {
        if (!isTrackComplete(track)) return
        block()
        finish()
    }

    fun runAfter(track: Int, dt: Float, block: () -> Unit) {
        onTrackComplete(track, dt, block)
    }

    /**
     * Keeps the current clip of track 0 at the script's speed for it.
     */
    fun updateSpeed(dt: Float) {
        val entry = host.getSpineObject().getState().getCurrent(0) ?: return
        entry.setTimeScale(host.getAnimationSpeed(0, entry.getAnimationName()) * host.speedMultiplier)
    }

    private fun isTrackComplete(track: Int): Boolean {
        val entry = host.getSpineObject().getState().getCurrent(track) ?: return true
        return entry.isComplete() || entry.getTrackTime() >= entry.getTrackDuration()
    }

    override fun toString(): String = getName()
}
