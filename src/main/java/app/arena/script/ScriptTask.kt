package app.arena.script

import landscape.SpotInfo
import rs.lib.mp.gl.actor.ActorScript

/**
 * A job an actor's life loop may pick: where it happens, how often and how likely. Starting it
 * attaches the actor to the host target and gives the host's script.
 */
open class ScriptTask {
    constructor()

    // For the cat's SwingSpawner (village.cat.SwingScript): a task on a landscape spot, whose
    // scene is the script it creates.
    constructor(spotType: SpotInfo.Type) {
        this.spotType = spotType
    }

    private var spotType: SpotInfo.Type? = null
    private var offsets: Array<Float> = emptyArray()
    private var exclusive = false

    fun setSpotIndex(value: Int) = setLocationId(value)

    /**
     * Where the actor stands, as x and z offsets from the spot.
     */
    fun setOffsets(value: Array<Float>) {
        offsets = value
    }

    fun getOffsets(): Array<Float> = offsets

    /**
     * An exclusive task runs its scene for one actor at a time.
     */
    fun setExclusive(value: Boolean) {
        exclusive = value
    }

    protected open fun createScript(): ActorScript? = null
    private var locationId = -1
    private var repeatable = false
    private var weight = 1f
    private var maxCount = -1
    private var count = 0
    private var running = 0

    fun getLocationId(): Int = locationId

    fun setLocationId(value: Int) {
        locationId = value
    }

    fun setRepeatable(value: Boolean) {
        repeatable = value
    }

    fun isRepeatable(): Boolean = repeatable

    fun getWeight(): Float = weight

    fun setWeight(value: Float) {
        weight = value
    }

    /**
     * How many actors may run the task's scene at the same time; negative for any number.
     */
    fun setMaxCount(value: Int) {
        maxCount = value
    }

    /**
     * How many times the task has started.
     */
    fun getCount(): Int = count

    protected open fun canStart(): Boolean = true

    /**
     * By default the host is the scene of [getScene], attached to the actor when it starts.
     */
    protected open fun getHost(): ScriptTarget {
        val scene = getScene()
        return object : ScriptTarget {
            override fun attach(actor: ArenaActor) {
                scene?.setActor(actor)
            }

            override fun getScript(): ActorScript? = scene
        }
    }

    // Set by the winter launchers (KnitScene, PullUpsScene); the grandma's life loop reads delay
    // and enabled.
    private var delay = 0f
    private var enabled = true
    private var speed = Float.NaN
    private var direction = 0
    private var fixed = false

    protected open fun createScene(): ActorScript? = createScript()

    protected open fun getScene(): ActorScript? = createScene()

    fun setNodeId(value: Int) = setLocationId(value)

    /**
     * Seconds the task waits before it may run again.
     */
    fun setDelay(value: Float) {
        delay = value
    }

    fun getDelay(): Float = delay

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun isEnabled(): Boolean = enabled

    fun setSpeed(value: Float) {
        speed = value
    }

    fun getSpeed(): Float = speed

    fun setDirection(value: Int) {
        direction = value
    }

    fun getDirection(): Int = direction

    fun setFixed(value: Boolean) {
        fixed = value
    }

    /**
     * A task is available while it is enabled, has runs left (a task that is not repeatable runs
     * once), has room for one more actor, and the task itself allows a start.
     */
    fun isAvailable(): Boolean {
        if (!enabled) return false
        if (!repeatable && count > 0) return false
        if (maxCount >= 0 && running >= maxCount) return false
        if (exclusive && running > 0) return false
        return canStart()
    }

    /**
     * Attaches [actor] to the host and returns the script to run there; the task counts it as
     * running until it finishes.
     */
    fun start(actor: ArenaActor): ActorScript? {
        count++
        val host = getHost()
        host.attach(actor)
        val script = host.getScript() ?: return null
        running++
        script.onFinishSignal.once { running-- }
        return script
    }
}
