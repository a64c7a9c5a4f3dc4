package app.arena.script

import android.os.SystemClock
import command.ActorSequence
import command.ActorState
import command.CallbackCommand
import command.CommandProcessor
import command.DelayCommand
import command.PlayCommand
import command.RunScriptCommand
import context.RenderContext
import context.SpineContext
import geom.ColorStop
import geom.Point2D
import geom.Point3D
import landscape.LandscapeView
import landscape.Renderer
import log.Log
import motion.MotionSolver
import navigation.PathNavigation
import platform.Platform
import platform.ThreadAssert
import rs.core.MpLogger
import rs.core.event.EventDispatcher
import rs.core.p
import rs.core.severe
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Rope
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import scene.SceneContext
import spine.actor.SpineActor
import spine.SpineAnimationParams
import kotlin.math.max
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Base for actor scripts that queue commands on a lazily built CommandProcessor and tick them with
 * the actor's spine object. Subclasses plug in through the open hooks: onInit, prepareBehavior,
 * onThink, resolveActivity, onApproach and onAiExtracted. Both the actor and nav must be set
 * before ticking, since most getters cast getActor() to ArenaActor or SpineObject content.
 */
abstract class ScriptArenaActor(id: String) : ActorScript(null) {
    val scriptId: String = id
    val activeListeners: MutableSet<Any> = linkedSetOf()
    /**
     * Dispatched at the start of each think() call that is not stopped by a cancel request.
     */
    private val pendingEvents = EventDispatcher()

    var paused: Boolean = false
        set(value) {
            if (field == value) return
            field = value
        }

    protected var skippable: Boolean = false
    /**
     * Applied by calling applyTarget, which attaches the target to the arena actor and queues its
     * script if it has one.
     */
    open val pendingTarget: ScriptTarget? = null

    var startAnimation: String? = null

    var endAnimation: String? = null
    open val speedMultiplier: Float = 1f
    /**
     * Read once when the script is built; doTick reads Platform.getTimeSpeed() again on every
     * tick, so a later change of speed affects elapsedTime but not this value.
     */
    val timeScale: Float = Platform.getTimeSpeed()
    protected val baseScale = 1f
    /**
     * Seeded from the current time plus this object's hash, so two scripts built in the same
     * millisecond still usually get different sequences.
     */
    protected val random: Random by lazy {
        Random(ThreadAssert.currentTimeMillis() + this.hashCode())
    }
    /**
     * Holds !autoComplete only while playTransitionInternal plays the next clip, which makes
     * getTransitionDelay return 0 during that play call.
     */
    protected var isTransitioning = false
        private set

    private val enabled = true

    /**
     * Assigned in setActor from the arena actor, so any use before an actor is set throws for an
     * uninitialised lateinit.
     */
    lateinit var nav: PathNavigation

    private val pathNavigation by lazy {
        nav.subset(listOf(9, 34, 2, 3))
    }

    var running = false

    var finished = false

    var active = false

    var ready = false

    // When set, exiting cancels this script first
    var cancelOnExit = true

    // Recent positions drawn by the debug trace node
    private val trail = ArrayList<Point2D>()
    /**
     * Milliseconds since the last trail sample; doTick samples and resets it once it reaches 200.
     */
    private var trailUpdate: Long = 0L

    var debugEnabled = false

    /**
     * Subtracted from the actor's world X/Z in getOffsetPosition, which both the approach checks
     * and the debug trail use.
     */
    val worldOffset = Point2D(0f)

    /**
     * In each pair the second entry is kept at the first entry's track time while the first is the
     * current entry on track 0; onCommandFinish empties the list.
     */
    val trackEntries = ArrayList<Pair<SpineTrackEntry, SpineTrackEntry>>()

    private val approachData = ArrayList<ApproachData>()

    /**
     * One distance watch. cachedActor is looked up by actorName until found; isInside remembers
     * the last side of the threshold so onApproach fires only on entry.
     */
    data class ApproachData(
        val actorName: String,
        var cachedActor: SpineActor? = null,
        val dist: Float,
        var approachCount: Int = 0,
        var isInside: Boolean = false
    )

    /**
     * Setting the same value does nothing; a new interaction that has not started is started at
     * once.
     */
    protected var interaction: Interaction? = null
        set(value) {
            if (field == value) return
            field = value
            if (value != null && !value.isStarted()) {
                value.start()
            }
        }

    private val traceNode by lazy { this.findTraceNode() }

    private var aiFunction: ((Any?) -> Unit)? = null

    val commandProcessor: CommandProcessor by lazy { CommandProcessor(this) }

    var elapsedTime: Long = 0L
        private set

    val actorSequence: ActorSequence by lazy { ActorSequence(this) }

    open val animationController: AnimationController by lazy { AnimationController(this) }

    /**
     * Resolved from the arena actor on first use, so the actor must be set before this is read.
     */
    val timeline: Timeline by lazy { getArenaActor().getTimeline() }

    protected val sceneContext: SceneContext by lazy { getRenderer().getContext().getSceneContext() }

    protected val renderContext: RenderContext by lazy { getRenderer().getContext().getRenderContext() }

    protected val spineContext: SpineContext by lazy { getRenderer().getContext().getSpineContext() }

    protected val motionSolver: MotionSolver by lazy { getArenaActor().getMotionSolver() }

    private var thinkingCount = 0L
    /**
     * Whole uptime second in which think() last ran; the counter resets when this changes.
     */
    private var lastThinkTime = 0L

    private fun findTraceNode(): Rope? {
        // The trace node is matched by the actor's name plus "_trace"; a child of another type
        // counts as absent.
        val node = getActorView().getChildByNameOrNull(getActor().getName() + "_trace")
        if (node is Rope) return node
        return null
    }

    fun applyTarget(target: ScriptTarget) {
        target.attach(this.getArenaActor())
        val script = target.getScript()
        if (script != null) {
            add(script)
        }
    }

    override fun getActor(): Actor = super.getActor()

    /**
     * onInit runs after the base start, then an "appear" event carrying this script is sent
     * through the arena actor's dispatcher.
     */
    override fun doStart() {
        super.doStart()
        onInit()
        getArenaActor().getEventDispatcher().dispatch(ArenaEventDispatcher.Event("appear", this))
        if (this.isCancelRequested()) {
            startActions()
        }
    }

    open fun onInit() {
    }

    override fun doInit() {
        super.doInit()

        // The start clip is queued as a normal play command, so it runs first only if nothing was
        // queued before doInit.
        startAnimation?.let {
            getArenaActor().setStartAnimation(it)
            // The script begins with its start clip.
            addPlay(it)
        }

        endAnimation?.let {
            getArenaActor().setEndAnimation(it)
        }

        // The override is cleared and the speed factor set to 1 so no state left from a former
        // script carries over.
        getArenaActor().setAnimationOverride(null)

        getArenaActor().setSpeedFactor(1f)

        setDirection(this.getActor().getDirection())
        // Keeps the script's direction in step with the actor; each later change also calls
        // onDirectionSynced(true).
        this.getActor().onDirectionChange.add(::onActorDirectionChange)
    }

    private fun onActorDirectionChange() {
        setDirection(this.getActor().getDirection())
        onDirectionSynced(true)
    }

    override fun finish() {
        // Animations are reset only when this script set a start or end clip.
        if (endAnimation != null || startAnimation != null) {
            getArenaActor().resetAnimations()
        }

        // The command processor is disposed before the base finish runs.
        commandProcessor.dispose()
        super.finish()
    }

    override fun cancel() {
        // A second cancel returns at once, so startActions runs at most once per cancel.
        if (isCancelRequested()) {
            return
        }
        super.cancel()
        // Delayed commands are dropped; startActions then finishes at once if no command is left,
        // or else queues a FinishState.
        commandProcessor.getDelayed().clear()
        startActions()
    }

    // Fires onApproach() once each time another actor comes within the given distance
    private fun updateApproaches() {
        for (i in approachData) {
            // A missing actor is looked up again on every tick until a SpineActor with that name
            // appears.
            if (i.cachedActor == null) {
                val container = getActorView().getChildByNameOrNull(i.actorName)
                i.cachedActor = if (container is SpineActor) container else null
            }
            val approachActor = i.cachedActor
            // Actors whose skeleton has not loaded are skipped and keep their isInside state.
            if (approachActor == null || !approachActor.getSpineObject().isLoaded()) continue
            val delta = Point2D(approachActor.getWorldX(), approachActor.getWorldZ()).sub(
                getOffsetPosition()
            )
            // Squared distances are compared, so no square root is taken: with dist 5 and a delta
            // of (3, 4), 9 + 16 = 25 <= 25 counts as inside.
            if (delta.getValues()[0] * delta.getValues()[0] + delta.getValues()[1] * delta.getValues()[1] <= i.dist * i.dist) {
                if (!i.isInside) {
                    i.isInside = true
                    onApproach(i)
                    // The count rises after the hook returns, so onApproach sees the number of
                    // earlier entries; the first entry sees 0.
                    i.approachCount += 1
                }
            } else {
                i.isInside = false
            }
        }
    }

    protected open fun onApproach(data: ApproachData) {}

    protected fun addApproachData(data: ApproachData) {
        approachData.add(data)
    }

    override fun onSubScriptFinish(subScript: ActorScript) {
        super.onSubScriptFinish(subScript)
        // A cancelled sub-script never ends the parent; a normal finish ends it only when the
        // arena actor asks to finish with sub-scripts.
        if (!subScript.isCancelled && getArenaActor().isFinishWithSubScript()) {
            finish()
        }
    }

    fun getAi(): ((Any?) -> Unit)? = this.aiFunction

    open fun onDirectionChanged(value: Int) {
    }

    fun getDirection(): Int = getArenaActor().getDirection()

    fun setDirection(value: Int) {
        getArenaActor().setDirection(value)
    }

    var directionMask: Int = 0

    /**
     * Examples: cur "" gives 0; "rotation/a" to "rotation/b" gives 0; a cur starting with the gait
     * name plus "/" and holding "_flip_" gives 0; any other pair gives 0.25.
     */
    open fun getTransitionDelay(cur: String, next: String): Float {
        if (isTransitioning) return 0f
        if (cur == "") return 0f
        if (cur.startsWith(getArenaActor().getGait() + "/") && cur.contains("_flip_")) return 0f
        if (cur.startsWith("rotation/") && next.startsWith("rotation/")) return 0f
        return 0.25f
    }

    open fun getAnimationNames(cur: String, next: String): Array<String>? {
        // A directional clip from the turn info wins; otherwise two directional clips give the
        // single "turn" clip, and any other pair gives null.
        val turn = getArenaActor().getTurnInfo()
        if (turn != null) {
            val directional = turn.getAnimation()
            if (directional != null) {
                return arrayOf(directional)
            }
        }
        if (getArenaActor().getDirectionalAnimations().contains(cur) && getArenaActor().getDirectionalAnimations().contains(next)) {
            return arrayOf(getArenaActor().getAnimationName("turn"))
        }
        return null
    }

    open fun runTransitionAnimations(cur: String, next: String, loop: Boolean, newDelay: Float = Float.NaN, onFinish: (Boolean) -> Unit = {}): SpineTrackEntry? {
        return playTransitionInternal(cur, next, loop, true, newDelay, onFinish)
    }

    protected fun playTransitionInternal(
        cur: String,
        next: String,
        loop: Boolean,
        autoComplete: Boolean,
        newDelay: Float,
        onFinish: (Boolean) -> Unit
    ): SpineTrackEntry? {
        var delay = newDelay
        val animations = getArenaActor().getTransitionAnimations(cur, next)
        // The listener on the old track-0 entry is removed first so its callback cannot fire for
        // the clips played below.
        val oldEntry = getArenaActor().getTrackEntry(0)
        oldEntry?.removeListener()
        // The chain is played only when auto-completing and the skeleton has the first clip;
        // otherwise the plain path below plays the next clip.
        if (autoComplete && animations != null && this.getSpineObject().getState().hasAnimation(animations[0])) {
            var last: SpineTrackEntry? = null
            var firstTurn = false
            for (anim in animations) {
                // The first clip uses the caller's delay with false as its third flag; every later
                // clip uses 0.04 and true.
                last = animationController.play(0, SpineAnimationParams(anim, false, firstTurn, false, 0f, delay))
                delay = 0.04f
                firstTurn = true
            }
            val entry = checkNotNull(last)
            entry.setListener { _, type, _, _ ->
                if (type == 3) {
                    onFinish(true)
                }
            }
            return entry
        }
        if (animations != null) {
            // When a transition list exists but the chain is not played, onFinish is called before
            // the next clip starts, with true only when autoComplete is false.
            onFinish(!autoComplete)
        }
        isTransitioning = !autoComplete
        val trackEntry = animationController.play(
            0,
            SpineAnimationParams(next, loop, false, false, 0f, delay)
        )
        isTransitioning = false
        return trackEntry
    }

    protected open fun prepareBehavior() {
    }

    /**
     * Examples: "walk/x" on track 0 uses the arena actor's walk speed, "walk/x" on track 1 gives
     * 1, and any "rotation/" clip gives baseScale, which is 1.
     */
    open fun getAnimationSpeed(track: Int, name: String): Float {
        if (name.startsWith("walk/") && track == 0) {
            return getArenaActor().getWalkSpeed()
        }
        if (name.startsWith("rotation/")) {
            return baseScale
        }
        return 1f
    }

    override fun setActor(value: Actor) {
        super.setActor(value)
        nav = getArenaActor().getNavigation()
    }

    fun getCenterFalloff(pos: Point2D): Float {
        // Result is 25·s²·(3−2s) with s = max(1 − x² − y², 0). At (−1000, 650), x = y = 0, so s =
        // 1 and the result is 25; at (−470, 650), x = 1, so s = 0 and the result is 0.
        val x = (pos.getValues()[0] + 1000f) / 530f
        val y = (pos.getValues()[1] - 650f) / 125f
        val falloff = max(1f - x * x - y * y, 0f)
        return falloff * falloff * (3f - 2f * falloff) * 25f
    }

    open fun onCommandFinish(v: ActorState) {
        trackEntries.clear()
    }

    fun addCallback(callback: (Any?) -> Unit) {
        val scriptCallback = CallbackCommand(callback)
        // While the processor is working the callback is inserted, otherwise appended, the same
        // choice every add overload makes.
        if (commandProcessor.isProcessing()) {
            commandProcessor.insert(scriptCallback)
        } else {
            commandProcessor.add(scriptCallback)
        }
    }

    fun injectAI(interaction: Interaction, func: (Any?) -> Unit) {
        // Logged only when the logger flag is on and this script or its arena actor is in debug
        // mode.
        if (MpLogger.rd) {
            if (debugEnabled || getArenaActor().isDebug()) {
                p("=== ${this.getActor().getName()}: injectAI")
            }
        }

        this.interaction = interaction
        this.aiFunction = func
    }

    fun getOffsetPosition(): Point2D =
        Point2D(this.getActor().getWorldX(), this.getActor().getWorldZ()).sub(worldOffset)

    protected open fun onAiExtracted() {}

    fun extractAI() {
        if (MpLogger.rd) {
            if (debugEnabled || getArenaActor().isDebug()) {
                p("=== ${this.getActor().getName()}: extractAI")
            }
        }
        // Throws IllegalStateException when no interaction is set.
        val interaction = checkNotNull(this.interaction)
        // The hook is skipped when the interaction was cancelled or the actor is disposed; the AI
        // and interaction are cleared in every case.
        if (!interaction.isCancelled() && !this.getActor().isDisposed()) {
            onAiExtracted()
        }

        this.aiFunction = null
        this.interaction = null
    }

    fun extractAIIfMatches(func: (Any?) -> Unit): Boolean {
        // Compares the function references, so only the same function object that was injected
        // matches.
        if (this.getAi() == func) {
            extractAI()
            return true
        }
        return false
    }

    open fun onDirectionSynced(fromActor: Boolean) {
    }

    protected open fun onThink() {
    }

    fun checkFinished(): Boolean {
        if (cancelOnExit) {
            cancel()
        }
        if (finished) return true
        if (isCompletedFlag()) return true

        // Scripts with no finished flag pass the question up the parent chain; only the top script
        // tells its actor that it exited.
        val parent = this.getParent()
        if (parent is ScriptArenaActor) {
            return parent.checkFinished()
        }

        this.getActor().exited()
        return true
    }

    fun findActivity(activity: String): ActivityResult {
        // The running sub-script answers first; its answer is used unless it returns PASS, in
        // which case this script's own resolveActivity decides, which rejects by default.
        val child = getSubScript()
        if (child is ScriptArenaActor) {
            val result = child.findActivity(activity)
            if (result != ActivityResult.PASS) {
                return result
            }
        }
        return resolveActivity(activity)
    }

    protected open fun resolveActivity(activityId: String): ActivityResult {
        return ActivityResult.REJECT
    }

    /**
     * When both queues are empty the script finishes at once. Otherwise a FinishState carrying
     * the skippable flag ends it after the queued commands.
     */
    protected open fun startActions() {
        // The hook runs before the emptiness check, so commands it queues stop the script from
        // finishing at once.
        prepareBehavior()
        if (commandProcessor.isEmpty() && commandProcessor.getDelayed().isEmpty()) {
            this.finish()
            return
        }
        val finish = FinishState()
        finish.setSkippable(this.skippable)
        add(finish)
    }

    fun add(cmd: ActorState, callback: ((Any?) -> Unit)? = null) {
        // The callback, if any, gets the finished command as its argument.
        cmd.getOnFinish().subscribe {
            callback?.invoke(cmd)
        }
        if (commandProcessor.isProcessing()) {
            commandProcessor.insert(cmd)
        } else {
            commandProcessor.add(cmd)
        }
    }

    fun add(script: ActorScript, callback: ((Any?) -> Unit)? = null) {
        // A ScriptArenaActor sub-script gets this script's actor so that its own actor-based
        // getters work.
        if (script is ScriptArenaActor && this.hasActor()) {
            script.setActor(this.getActor())
        }

        val runScriptCommand = RunScriptCommand(script, callback)
        if (commandProcessor.isProcessing()) {
            commandProcessor.insert(runScriptCommand)
        } else {
            // When idle, the wrapper goes through add(ActorState) with no callback, since
            // RunScriptCommand already holds the caller's callback.
            add(runScriptCommand)
        }
    }

    fun addScript(script: ActorScript, callback: ((Any?) -> Unit)? = null) = add(script, callback)

    fun addScript(cmd: ActorState, callback: ((Any?) -> Unit)? = null) = add(cmd, callback)

    fun addCommand(cmd: ActorState, callback: ((Any?) -> Unit)? = null) = add(cmd, callback)

    fun addPlayBlended(name: String, mustBeFirst: Boolean = false, mustBeLast: Boolean = false) {
        val cmd = createPlayCommand(name, mustBeFirst, mustBeLast)
        // The mix duration is set to NaN, unlike addPlay, which keeps the command's own value.
        cmd.setMixDuration(Float.NaN)
        add(cmd)
    }

    fun addPlay(name: String, mustBeFirst: Boolean = false, mustBeLast: Boolean = false) {
        add(createPlayCommand(name, mustBeFirst, mustBeLast))
    }

    fun addPlayAnimation(name: String, mustBeFirst: Boolean = false, mustBeLast: Boolean = false) = addPlay(name, mustBeFirst, mustBeLast)

    /**
     * Subclasses override this to change how every addPlay and addPlayBlended command is built.
     */
    open fun createPlayCommand(name: String, mustBeFirst: Boolean, mustBeLast: Boolean): PlayCommand {
        return PlayCommand(name, mustBeFirst, mustBeLast)
    }

    fun addDelay(ms: Long) {
        add(DelayCommand(ms))
    }

    fun addDelayWithCallback(ms: Long, callback: () -> Unit) {
        val cmd: ActorState = DelayCommand(ms)
        cmd.getOnFinish().subscribe { cmdDelay ->
            if (!isStarted) return@subscribe
            if (isCancelled) return@subscribe
            if (!cmdDelay.isCancelled()) {
                callback()
            }
        }
        add(cmd)
    }

    fun run(script: ActorScript, callback: ((Any?) -> Unit)? = null) {
        val cmd = RunScriptCommand(script, callback)
        enqueueCommand(cmd)
    }

    fun enqueueCommand(cmd: ActorState) {
        // Throws IllegalStateException unless the queue is empty, then queues the command and
        // starts the processor.
        if (!commandProcessor.isEmpty()) {
            throw IllegalStateException("Command processor is not empty")
        }
        commandProcessor.add(cmd)
        commandProcessor.start()
    }

    override fun doTick(deltaMs: Long) {
        // The processor gets unscaled seconds, while elapsedTime is scaled by the platform time
        // speed: 16 ms at speed 2 adds 32 ms.
        val dt = deltaMs.toFloat() / 1000f
        elapsedTime += (deltaMs.toFloat() * Platform.getTimeSpeed()).toLong()
        // Ticking needs a live actor and a loaded skeleton whose handle is not −1; otherwise the
        // state is logged and an exception is thrown.
        if (!getActor().isDisposed() && getSpineObject().isLoaded() && getSpineObject().getSkeletonHandle() != -1) {
            super.doTick(deltaMs)
            if (paused) return
            getArenaActor().beforeScriptTick()
            // Commands advance only while no sub-script runs.
            if (getSubScript() == null) {
                commandProcessor.tick(dt)
            }
            trailUpdate += deltaMs
            val traceNode = traceNode
            if (traceNode != null && trailUpdate >= 200) {
                trail.add(getOffsetPosition())
                // The trail keeps the 30 latest samples, taken every 200 ms, which covers about
                // six seconds.
                if (trail.size > 30) {
                    trail.removeFirst()
                }

                trailUpdate = 0L

                val path = Array(trail.size) { i ->
                    val point = trail[i]
                    val proj = getRenderer().getProjection()
                    Point2D(proj.projectX(point.getValues()[0], point.getValues()[1]), proj.projectY(0f, point.getValues()[1]))
                }

                traceNode.setPoints(path)

                val colors = Array(trail.size) { i ->
                    ColorStop(1f, 0.5f, 0f, sqrt(i.toFloat() / trail.size))
                }
                traceNode.setColors(colors)
            }
            val currentEntry = getSpineObject().getState().getCurrent(0)
            if (currentEntry != null) {
                // Each paired entry follows its leader only while the leader is the current
                // track-0 entry.
                for (item in trackEntries) {
                    if (item.first == currentEntry) {
                        item.second.setTrackTime(item.first.getTrackTime())
                    }
                }
            }
            updateApproaches()
            getArenaActor().afterScriptTick()
        } else {
            Log.putBoolean("actor.isDisposed", getActor().isDisposed())
            Log.putBoolean("actor.isOnStage", getActor().isOnStage())
            Log.putBoolean("obj.isLoaded", getSpineObject().isLoaded())
            Log.putBoolean("obj.isDisposed", getSpineObject().isDisposed())
            Log.putInt("obj.handle", getSpineObject().getSkeletonHandle())
            Log.putString("name", getActor().getName())
            Log.putString("script.id", scriptId)
            throw IllegalStateException("actor is disposed or obj is NOT loaded")
        }
    }

    fun getSpineObject(): SpineObject {
        return getActor().content as SpineObject
    }

    fun toImageSpace(posWS: Point2D): Point2D {
        // A Z under 1e-6 is logged and then clamped to 1e-6 in the caller's own point before it is
        // projected.
        if (posWS.getValues()[1] < 1e-6f) {
            severe(getActor().getName() + ".toImageSpace() z is too small: " + posWS.getValues()[1] + ". worldZ=" + getActor().getWorldZ())
            posWS.getValues()[1] = 1e-6f
        }
        return getLandscapeView().getProjector().project(Point3D(posWS.getValues()[0], 0f, posWS.getValues()[1]))
    }

    fun toImageSpace(posWS: Point3D): Point2D {
        if (posWS.getValues()[2] < 1e-6f) {
            severe(getActor().getName() + ".toImageSpace() z is too small: " + posWS.getValues()[2] + ". worldZ=" + getActor().getWorldZ())
            posWS.getValues()[2] = 1e-6f
        }
        return getLandscapeView().getProjector().project(posWS)
    }

    fun toImageSpaceDelta(srcWS: Point2D, dstWS: Point2D): Point2D {
        // Both points go through toImageSpace, so either of them may be clamped in place.
        val imageTo = toImageSpace(dstWS)
        val imageFrom = toImageSpace(srcWS)
        return imageTo.sub(imageFrom)
    }

    fun refreshActor() {
        getArenaActor().reset()
    }

    protected fun spawn(nodeIndex: Int, dx: Float = 0f, dz: Float = 0f) {
        // The arena actor is reset before moving, and the position is the nav node's X/Z plus the
        // offset.
        refreshActor()
        val point = nav.getPoint(nodeIndex).getPosition()
        getActor().setWorldX(point.getValues()[0] + dx)
        getActor().setWorldZ(point.getValues()[1] + dz)
    }

    protected fun moveToNodeWithOffset(nodeIndex: Int, offset: Point2D) {
        spawn(nodeIndex, offset.getValues()[0], offset.getValues()[1])
    }

    protected fun placeAt(worldX: Float, worldZ: Float) {
        refreshActor()
        getActor().setWorldX(worldX)
        getActor().setWorldZ(worldZ)
    }

    protected fun placeAtWorldPos(worldPos: Point2D) {
        placeAt(worldPos.getValues()[0], worldPos.getValues()[1])
    }

    fun hasDirectionFlag(value: Int): Boolean {
        // Example: with mask 0b0101, the value 0b0100 gives true and 0b0010 gives false.
        return (value and directionMask).toUInt() != 0u
    }

    fun toWorldPositionAt(posIS: Point2D, z: Float): Point3D {
        return Point3D(getLandscapeView().getProjector().unprojectX(posIS.getValues()[0], z), getLandscapeView().getProjector().unprojectY(posIS.getValues()[1], z), z)
    }

    fun toWorldPosition(posIS: Point2D): Point3D {
        // Z is found from the image Y alone, then X and Y are unprojected at that depth.
        val z = getLandscapeView().getProjector().findZ(posIS.getValues()[1])
        return toWorldPositionAt(posIS, z)
    }

    override fun doFinish() {
        super.doFinish()
        this.getArenaActor().onDirectionChange.remove(::onActorDirectionChange)
        // Approach watches are dropped on finish and the trace node is reset.
        approachData.clear()
        traceNode?.reset()
    }

    protected fun isInteractionEnabled(): Boolean {
        return getArenaActor().isInteractionEnabled()
    }

    fun getEventDispatcher(): ArenaEventDispatcher {
        return getArenaContext().getEventDispatcher()
    }

    fun getArenaCamera(): ArenaCamera {
        return getArenaContext().getCamera()
    }

    fun getArenaContext(): ArenaContext {
        return getArenaActor().getArenaContext()
    }

    protected fun isControllable(): Boolean = getArenaActor().isControllable()

    fun getActorView(): Container = getArenaContext().getContainer()

    fun getRenderer(): Renderer = getLandscapeView().getRenderer()

    val renderer: Renderer
        @JvmName("rendererValue") get() = getRenderer()

    fun getLandscapeView(): LandscapeView = getArenaActor().landscapeView

    fun getElapsedSeconds(): Float = elapsedTime / 1000f

    /**
     * This is a loop guard. Calls are counted per uptime second; above 200 the context is
     * logged, and above 300 it throws.
     */
    open fun think() {
        if (this.isCancelRequested()) {
            return
        }
        pendingEvents.dispatch()
        if (!isThinkingBlocked()) {
            onThink()
        }
        // The limits are checked before counting: the 201st call and later in one uptime second
        // log the names, and the 302nd throws.
        if (thinkingCount > 200) {
            Log.putString("Actor.name", getActor().getName())
            Log.putString("Script.id", scriptId)
            if (thinkingCount > 300) {
                throw IllegalStateException("Too many thinkings, looks like an infinite loop.")
            }
        }
        thinkingCount += 1
        val time = SystemClock.uptimeMillis()
        val now = time / 1000
        // When the second changes, the count is reset to 0, after the increment above.
        if (lastThinkTime != now) {
            lastThinkTime = now
            thinkingCount = 0L
        }
    }

    val isRunning: Boolean
        get() = getArenaActor().getGait() == ArenaActor.RUN_GAIT

    protected open fun isThinkingBlocked(): Boolean {
        return false
    }

    protected open fun isCompletedFlag(): Boolean = false

    fun invalidate() {
        doInvalidate()
    }

    protected open fun doInvalidate() {}

    fun cancelCommands() {
        commandProcessor.getDelayed().clear()
        // Queued and running commands are only flagged as cancelled, not removed; the running
        // sub-script of any type is cancelled.
        for (cmd in commandProcessor.getCommands()) {
            cmd.setCancelled(true)
        }
        for (cmd in commandProcessor.getRunning()) {
            cmd.setCancelled(true)
        }
        getSubScript()?.cancel()
    }

    fun resetCommands() {
        val child = getSubScript()
        (child as? ScriptArenaActor)?.cancel()
        commandProcessor.getDelayed().clear()
        commandProcessor.reset()
    }

    fun getArenaActor(): ArenaActor {
        return getActor() as ArenaActor
    }

    val arenaActor: ArenaActor
        @JvmName("arenaActorValue") get() = getArenaActor()

    protected fun getContextName(): String {
        return getRenderer().getContext().getSpineContext().getName()
    }

    open fun getDefaultSpeed(): Float {
        return 0f
    }

    override fun toString(): String {
        return "ScriptArenaActor, id=$scriptId"
    }

    companion object

    /**
     * A blocking arena event with the given type and a null second argument.
     */
    class TypedScriptCall(type: String) : ArenaEventDispatcher.Event(type, null, isBlocking = true)
}
