package app.arena.script

import landscape.LandscapeView
import motion.Gait
import motion.MotionSolver
import navigation.PathNavigation
import geom.Point2D
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.spine.SpineObject
import spine.actor.SpineActor
import app.village.VillageLevel
import spine.ValueRange
import kotlin.random.Random

/**
 * A Spine actor of an arena, driven by one script at a time: the frame loop advances its skeleton
 * and then ticks the script, once the skeleton is loaded. Walk speed comes from the current gait.
 */
open class ArenaActor(val arenaScene: ArenaScene) : SpineActor(SpineObject(arenaScene.getLandscape().context.getSpineContext())) {

    val landscapeView: LandscapeView
        get() = arenaScene.getLandscape()

    var script: ActorScript? = null
        private set

    private var scriptCallback: ((ActorScript) -> Unit)? = null
    private var lastFrameTime = 0L

    // Plain lazies, not delegated properties: a delegated `timeline` would clash with getTimeline().
    private val timelineHolder = lazy { Timeline(getArenaContext().soundBank) }
    private val motionSolverHolder = lazy { MotionSolver(this) }

    private var startAnimation: String? = null
    private var endAnimation: String? = null
    private var animationOverride: String? = null
    private var speedFactor = 1f

    private val gaits = LinkedHashMap<String, Gait>()
    private var gait = DEFAULT_GAIT

    private var baseWalkSpeed = DEFAULT_WALK_SPEED

    /**
     * World units a second when the gait sets no speed of its own; getWalkSpeed() is the speed now.
     */
    @get:JvmName("walkSpeedValue")
    @set:JvmName("walkSpeedValue")
    var walkSpeed: Float
        get() = baseWalkSpeed
        set(value) {
            baseWalkSpeed = value
        }

    var runSpeed = DEFAULT_RUN_SPEED
    var speedScale = 1f

    private var layer = 0
    private var shadow = false
    private var turnRadius = 0f

    var debug = false
    var interactionEnabled = true
    var controllable = true

    init {
        projector = arenaScene.getLandscape().getProjector()
    }

    fun getArenaContext(): ArenaContext = arenaScene.getArenaContext()

    fun getTimeline(): Timeline = timelineHolder.value

    fun getMotionSolver(): MotionSolver = motionSolverHolder.value

    fun getEventDispatcher(): ArenaEventDispatcher = getArenaContext().getEventDispatcher()

    fun getNavigation(): PathNavigation = getArenaContext().getNavigation()

    /**
     * True while a script drives the actor.
     */
    val isActive: Boolean
        get() = script != null

    /**
     * Starts [s] on this actor, cancelling the script running now; [callback] and doScriptFinish
     * run when it finishes. The replaced script's teardown may hide the actor (the dog's does):
     * [s] starts with the visibility the actor had when it was asked to run.
     */
    fun runScript(s: ActorScript, callback: ((ActorScript) -> Unit)? = null) {
        val current = script
        if (current != null) {
            val visible = isVisible
            script = null
            scriptCallback = null
            current.onFinishSignal.remove(::onScriptFinish)
            current.cancel()
            current.finish()
            isVisible = visible
        }
        script = s
        scriptCallback = callback
        s.setActor(this)
        s.onFinishSignal.add(::onScriptFinish)
        s.start()
    }

    private fun onScriptFinish(s: ActorScript) {
        s.onFinishSignal.remove(::onScriptFinish)
        if (script !== s) return
        val callback = scriptCallback
        script = null
        scriptCallback = null
        callback?.invoke(s)
        doScriptFinish(s)
    }

    open fun doScriptFinish(script: ActorScript) {
    }

    /**
     * The frame loop stops while the landscape is hidden; the first frame after such a pause ticks
     * at most MAX_TICK_MS, so the script does not jump over the time it was not shown.
     */
    override fun frameUpdate(time: Long) {
        super.frameUpdate(time)
        val delta = if (lastFrameTime == 0L) 0L else minOf(time - lastFrameTime, MAX_TICK_MS)
        lastFrameTime = time
        // An actor lit by the landscape refreshes its light slots every frame, as the light does.
        if (lightEnabled && getSpineObject().isLoaded()) updateGlowAttachments()
        val s = script ?: return
        if (delta <= 0L || isDisposed || !getSpineObject().isLoaded()) return
        s.tick(delta)
    }

    open fun beforeScriptTick() {
    }

    open fun afterScriptTick() {
    }

    fun setStartAnimation(name: String?) {
        startAnimation = name
    }

    fun setEndAnimation(name: String?) {
        endAnimation = name
    }

    /**
     * The clip the running script ends on (FinishState plays it).
     */
    fun getEndAnimation(): String? = endAnimation

    /**
     * A clip a walk (RunState) plays instead of the gait's walk clip while set.
     */
    fun setAnimationOverride(name: String?) {
        animationOverride = name
    }

    fun getAnimationOverride(): String? = animationOverride

    fun resetAnimations() {
        startAnimation = null
        endAnimation = null
        animationOverride = null
    }

    fun setSpeedFactor(value: Float) {
        speedFactor = value
    }

    fun getSpeedFactor(): Float = speedFactor

    fun isFinishWithSubScript(): Boolean = false

    fun registerGait(value: Gait) {
        gaits[value.name] = value
    }

    /**
     * Registers [value] as the gait called "run".
     */
    fun setRunGait(value: Gait) {
        gaits[RUN_GAIT] = value
    }

    fun registerAndSetGait(value: Gait) {
        registerGait(value)
        gait = value.name
    }

    fun getGaitByName(name: String): Gait? = gaits[name]

    fun getGait(): String = gait

    fun setGait(name: String) {
        gait = name
    }

    /**
     * The folder of the current gait's clips, e.g. "walk/biped".
     */
    fun getGaitPath(): String = gaits[gait]?.getPath() ?: gait

    /**
     * How fast the walk clips play now (1 = as drawn): the gait's time scale by the speed scale and
     * factor, so the feet keep pace with getMoveSpeed().
     */
    fun getWalkSpeed(): Float = (gaits[gait]?.getTimeScale() ?: 1f) * speedScale * speedFactor

    /**
     * World units a second at the current gait.
     */
    fun getMoveSpeed(): Float {
        val gaitSpeed = gaits[gait]?.getSpeed() ?: Float.NaN
        val base = if (!gaitSpeed.isNaN()) gaitSpeed else if (gait == RUN_GAIT) runSpeed else baseWalkSpeed
        return base * speedScale * speedFactor
    }

    private var turnInfo: TurnInfo? = null

    fun getTurnInfo(): TurnInfo? = turnInfo

    /**
     * The turn in progress, set by a smooth turn (FaceDirection) until it is done.
     */
    fun setTurnInfo(value: TurnInfo?) {
        turnInfo = value
    }

    /**
     * Clips that come in a left and a right version.
     */
    open fun getDirectionalAnimations(): Set<String> = emptySet()

    /**
     * The actor's clip for [key] in its current gait.
     */
    open fun getAnimationName(key: String): String = getGaitPath() + "/" + key

    /**
     * Clips that lead from [cur] to [next], or null when [next] follows directly.
     */
    open fun getTransitionAnimations(cur: String, next: String): Array<String>? {
        // The script playing is the innermost one: its parents wait for it.
        var s = script
        while (s?.getSubScript() != null) s = s.getSubScript()
        return (s as? ScriptArenaActor)?.getAnimationNames(cur, next)
    }

    /**
     * Whether the landscape's light tints this actor.
     */
    var lightEnabled = false

    private val litSlots = LinkedHashSet<String>()

    /**
     * Puts out the light slots lit so far; subclasses light theirs again with applyLightSlots.
     */
    open fun updateGlowAttachments() {
        val spine = getSpineObject()
        litSlots.forEach { spine.setAttachment(it, null) }
        litSlots.clear()
    }

    /**
     * Shows each slot's light attachment, named like the slot.
     */
    fun applyLightSlots(names: Array<String>) {
        val spine = getSpineObject()
        for (name in names) {
            spine.setAttachment(name, name)
            litSlots.add(name)
        }
    }

    override fun doSkeletonLoaded() {
        super.doSkeletonLoaded()
        updateGlowAttachments()
    }

    fun isDebug(): Boolean = debug

    fun isInteractionEnabled(): Boolean = interactionEnabled

    fun isControllable(): Boolean = controllable

    /**
     * Back to the state a new script expects: visible, default speed and clips, the default
     * animation looping on track 0.
     */
    open fun reset() {
        isVisible = true
        resetAnimations()
        speedFactor = 1f
        gait = DEFAULT_GAIT
        val state = getSpineObject().getState()
        state.clearTracks()
        getDefaultAnimation()?.let { state.setAnimation(0, it, true) }
    }

    fun resetState() {
        reset()
    }

    fun applySkin(name: String) {
        setSkin(name)
    }

    /**
     * The arena layer the actor is drawn in.
     */
    fun setLayer(value: Int) {
        layer = value
    }

    fun setShadow(value: Boolean) {
        shadow = value
    }

    fun setTurnRadius(value: Float) {
        turnRadius = value
    }

    /**
     * World (x, y) of the skeleton point [name].
     */
    fun getPoint(name: String): Point2D {
        val local = getSpineObject().getBonePosition(name)
        return Point2D(worldX + local.coords[0] * scale, worldY - local.coords[1] * scale)
    }

    override fun doDispose() {
        script?.let {
            script = null
            it.onFinishSignal.remove(::onScriptFinish)
            it.cancel()
            it.finish()
        }
        super.doDispose()
    }

    private var activity: String? = null
    private var actorInteraction: Interaction? = null
    private var levelId = VillageLevel.Id.defaultId()

    /**
     * Runs [callback] with this actor once its skeleton is loaded, loading it if needed.
     */
    fun whenReady(callback: (ArenaActor) -> Unit) {
        onLoad { callback(this) }
    }

    fun launchScript(s: ActorScript) {
        whenReady { runScript(s) }
    }

    fun getActivity(): String? = activity

    fun setActivity(name: String?) {
        activity = name
    }

    /**
     * Runs [s] in place of what the actor does now; the activity and its interaction end with it.
     */
    fun runActivity(s: ActorScript) {
        whenReady { runScript(s) { finishActivity() } }
    }

    fun forceActivity(s: ActorScript) {
        cancelActivity()
        runActivity(s)
    }

    /**
     * Cancels the script with the actor's visibility kept, as [runScript] keeps it.
     */
    fun cancelActivity() {
        val visible = isVisible
        script?.cancel()
        isVisible = visible
        finishActivity()
    }

    fun finishActivity() {
        activity = null
        actorInteraction?.cancel()
        actorInteraction = null
    }

    /**
     * Whether the actor is done with the step [stepId], no longer performing it: the dog's wait
     * scripts (ScenarioScene) finish then.
     */
    fun isStepDone(stepId: String): Boolean = activity != stepId

    fun isActivityAllowed(name: String): Boolean = acceptsRequest(name)

    open fun acceptsRequest(request: String): Boolean = (script as? ScriptArenaActor)?.findActivity(request) == ActivityResult.ACCEPT

    fun getInteraction(): Interaction? = actorInteraction

    fun setInteraction(value: Interaction?) {
        actorInteraction = value
    }

    /**
     * Puts the actor on the arena's stage, visible, so a scenario can play on it.
     */
    fun activate() {
        if (parent == null) {
            addToStage()
        }
        isVisible = true
    }

    /**
     * Nothing in the village reads the setting.
     */
    fun setAutoActivity(value: Boolean) {
    }

    fun getLevelId(): VillageLevel.Id = levelId

    /**
     * Moves the actor onto the lane [id], at that lane's depth.
     */
    fun setLevelId(id: VillageLevel.Id) {
        levelId = id
        worldZ = id.z
    }

    fun setHeight(value: Float) {
        worldY = value
    }

    /**
     * World x range the viewport shows, centred on x 0.
     */
    fun visibleRange(): ValueRange {
        val half = landscapeView.getViewportWidth() / 2f
        return ValueRange(-half, half)
    }

    fun walkRange(): ValueRange = visibleRange()

    /**
     * World x of the visible edge on the side [dir] points to.
     */
    fun edgeX(dir: Int): Float = if (dir == DIRECTION_LEFT) visibleRange().min else visibleRange().max

    fun placeRandomly() {
        worldX = visibleRange().value()
        direction = if (Random.nextBoolean()) DIRECTION_LEFT else DIRECTION_RIGHT
    }

    val width: Float
        get() = (content.hitRect?.width ?: 0f) * scale

    private var skinIndex = -1

    /**
     * Dresses the actor in the clothes of the next season.
     */
    fun nextSkin() {
        skinIndex = (skinIndex + 1) % SEASON_SKINS.size
        setSkin(SEASON_SKINS[skinIndex])
    }

    /**
     * The sun's elevation in degrees at the landscape.
     */
    val sunElevation: Double
        get() = landscapeView.context.getSunElevation()

    // Winter scenes: the mow scene's move speed and the props' stage hook
    private var moveSpeedFunction: ((String, Float) -> Float)? = null

    /**
     * [function] gives the walk speed factor for a clip name and the speed factor; NaN where it
     * has none.
     */
    fun setMoveSpeedFunction(function: ((String, Float) -> Float)?) {
        moveSpeedFunction = function
    }

    /**
     * World units a second for the clip on track 0: the move speed function's factor of the walk
     * speed, or the walk speed without one.
     */
    fun moveSpeed(): Float {
        val function = moveSpeedFunction ?: return getMoveSpeed()
        return function(getTrackEntry(0)?.getAnimationName() ?: "", getSpeedFactor()) * getMoveSpeed()
    }

    /**
     * Puts the actor among the arena's actors; a prop drawn elsewhere overrides it.
     */
    open fun addToStage() {
        arenaScene.getContent().addChild(this)
    }

    /**
     * A turn in progress and the clip it plays.
     */
    class TurnInfo(private val animation: String?) {
        fun getAnimation(): String? = animation
    }

    companion object {
        const val DEFAULT_GAIT = "walk"
        const val RUN_GAIT = "run"
        const val DEFAULT_WALK_SPEED = 60f
        const val DEFAULT_RUN_SPEED = 200f
        const val MAX_TICK_MS = 250L
        private val SEASON_SKINS = arrayOf("winter", "spring", "summer", "autumn")
    }
}

/*
 * DisplayObject keeps name, isDisposed and isOnStage as properties; the scripts of this package
 * call them in function form.
 */
fun DisplayObject.getName(): String? = name

fun DisplayObject.isDisposed(): Boolean = isDisposed

fun DisplayObject.isOnStage(): Boolean = isOnStage

