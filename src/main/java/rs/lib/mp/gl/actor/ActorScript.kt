package rs.lib.mp.gl.actor

import rs.core.event.ValueSignal

/**
 * A script that drives one actor. The actor starts it and calls [tick] every frame; a script may
 * run one sub-script at a time on the same actor, ticked before its own work.
 */
open class ActorScript(actor: Actor?) {
    private var actorRef: Actor? = actor
    private var parent: ActorScript? = null
    private var subScript: ActorScript? = null
    private var cancelRequested = false

    var isStarted = false
        private set

    var isCancelled = false
        private set

    var isFinished = false
        private set

    /**
     * Dispatched with this script once it has finished.
     */
    val onFinishSignal = ValueSignal<ActorScript>()

    open fun getActor(): Actor = actorRef ?: throw IllegalStateException("actor is not set, script=$this")

    val actor: Actor
        @JvmName("actorValue") get() = getActor()

    fun hasActor(): Boolean = actorRef != null

    open fun setActor(value: Actor) {
        actorRef = value
    }

    fun getParent(): ActorScript? = parent

    fun getSubScript(): ActorScript? = subScript

    fun isCancelRequested(): Boolean = cancelRequested

    fun start() {
        check(!isStarted) { "script already started, script=$this" }
        isStarted = true
        doInit()
        doStart()
    }

    protected open fun doInit() {
    }

    protected open fun doStart() {
    }

    fun tick(deltaMs: Long) {
        if (!isStarted || isFinished) return
        doTick(deltaMs)
    }

    protected open fun doTick(deltaMs: Long) {
        subScript?.tick(deltaMs)
    }

    /**
     * Runs [script] as the sub-script on this script's actor; its finish is reported to
     * [onSubScriptFinish].
     */
    fun runSubScript(script: ActorScript) {
        subScript?.cancel()
        script.parent = this
        if (!script.hasActor()) {
            script.setActor(getActor())
        }
        subScript = script
        script.start()
    }

    open fun finish() {
        if (isFinished) return
        isFinished = true
        subScript?.let {
            it.cancel()
            it.finish()
        }
        doFinish()
        onFinishSignal.dispatch(this)
        parent?.onSubScriptFinish(this)
    }

    protected open fun doFinish() {
    }

    /**
     * Asks the script to end; the script decides when it finishes.
     */
    open fun cancel() {
        if (isFinished) return
        cancelRequested = true
        isCancelled = true
        subScript?.cancel()
    }

    open fun onSubScriptFinish(subScript: ActorScript) {
        if (this.subScript === subScript) {
            this.subScript = null
        }
    }
}
