package character

import app.arena.script.ArenaActor
import app.arena.script.ArenaScene
import command.ActorState
import gait.GaitTransition
import motion.Gait
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.TrackData
import java.lang.reflect.ParameterizedType

/**
 * An arena actor that stands, sits or lies: [P] is the subclass's pose enum, compared by
 * declaration order, whose first constant is the pose the actor starts in. A pose change is a
 * command from createPoseController that scripts queue.
 */
abstract class PoseActor<P : Enum<P>>(arena: ArenaScene) : ArenaActor(arena) {

    @Suppress("UNCHECKED_CAST")
    private val poses: Array<P> by lazy {
        var type: Class<*> = javaClass
        while (type.superclass != PoseActor::class.java) type = type.superclass
        val argument = (type.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<P>
        argument.enumConstants
    }

    private var _pose: P? = null
    private var flipState = DIRECTION_RIGHT
    private var maxDistance = Float.MAX_VALUE
    private var posesEnabled = false
    private var gaitTransitions: Map<Pair<String, String>, GaitTransition> = emptyMap()

    init {
        spine.state.addListener { entry, type, name ->
            if (type == SpineAnimationState.EVENT_EVENT) onSpineEvent(entry.trackIndex, TrackData(name), entry)
        }
    }

    var defaultSpeedOffset = 0f
    var walkBaseSpeed = 0f
    var runBaseSpeed = 0f

    val walkGait: Gait
        get() = getGaitByName(DEFAULT_GAIT) ?: Gait(DEFAULT_GAIT).also { registerGait(it) }

    @get:JvmName("poseValue")
    @set:JvmName("poseValue")
    var pose: P
        get() = currentPose()
        set(value) = setPose(value)

    fun currentPose(): P = _pose ?: poses[0]

    fun setPose(value: P) {
        _pose = value
    }

    fun resetPose() {
        _pose = poses[0]
        resetSpineState()
    }

    /**
     * The command that takes the actor from its current pose to [pose].
     */
    abstract fun createPoseController(pose: P): ActorState

    /**
     * Drops every clip and goes back to the skeleton's setup pose with the default animation.
     */
    open fun resetSpineState() {
        val state = spine.state
        state.clearTracks()
        spine.skeleton.setToSetupPose()
        getDefaultAnimation()?.let { state.setAnimation(0, it, true) }
    }

    /**
     * A keyed event of a clip; the placeholder skeletons key none.
     */
    open fun onSpineEvent(trackIndex: Int, eventData: TrackData, event: SpineTrackEntry?) {
    }

    /**
     * The direction the art faces unmirrored (1 left, 2 right).
     */
    fun setFlipState(direction: Int) {
        flipState = direction
        updateFacing()
    }

    override fun isMirrored(): Boolean = getDirection() != flipState

    fun addGait(value: Gait) {
        registerGait(value)
    }

    fun setGaitTransitions(value: Map<Pair<String, String>, GaitTransition>) {
        gaitTransitions = value
    }

    /**
     * The speed a clip moves the actor at, [value] being how far it has played (0..1): walk clips
     * move at the walk speed, run clips at the run speed, others not at all.
     */
    open fun getAnimationSpeed(name: String, value: Float): Float {
        if (name.startsWith("walk/")) return walkSpeed * speedScale
        if (name.startsWith("run/")) return runSpeed * speedScale
        return 0f
    }

    /**
     * How far a clip moves the actor.
     */
    open fun getAnimationDistance(animName: String): Float =
        computeDistance(animName, getAnimationSpeed(animName, 0f), 1f)

    /**
     * Distance covered moving at [speed] for the first [part] of the clip.
     */
    fun computeDistance(name: String, speed: Float, part: Float): Float =
        speed * spine.state.getAnimationDuration(name) * part

    protected open fun doLoadSounds() {
    }

    override fun doAdded() {
        super.doAdded()
        doLoadSounds()
    }

    fun setMaxDistance(value: Float) {
        maxDistance = value
    }

    fun setPosesEnabled(value: Boolean) {
        posesEnabled = value
    }
}
