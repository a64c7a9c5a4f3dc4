package app.fishing.winter

import app.arena.script.AnimationController
import app.arena.script.ArenaActor
import app.arena.script.ArenaEventDispatcher
import app.arena.script.ScriptArenaActor
import app.arena.script.ScriptTarget
import app.arena.script.ScriptTask
import app.arena.script.Timeline
import app.scenario.VillageLandscape
import command.ActorSequence
import command.ActorState
import command.CallbackCommand
import geom.Point2D
import landscape.LandscapeWeather
import navigation.PathNavigation
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import scene.SceneContext
import spine.actor.SpineActor
import walk.IdleState
import kotlin.random.Random

/**
 * Base of the grandpa scenes. The scenes override their own hook names; each hook is called here
 * from the ScriptArenaActor hook of the same role.
 */
abstract class SceneBase(id: String) : ScriptArenaActor(id), ScriptTarget {

    // ScriptTarget: a scene is its own target, it takes the actor it is attached to.
    override fun attach(actor: ArenaActor) {
        setActor(actor)
    }

    override fun getScript(): ActorScript? = this

    override fun doStart() {
        super.doStart()
        // Started inside the house (hidden since he went in), grandpa comes out by the scene's home
        // transition: his clip and the house's.
        if (!getActor().isVisible) getHomeTransition(1)?.let { (out, house) ->
            add(CallbackCommand { placeAtStart(); getCharacter().arena.house.spineActor.playAnimation(0, house, false) })
            addPlay(out)
        }
        createBucket()
        registerListeners()
        onSetup()
        buildScene()
        queueDefaultStates()
        loadAssets()
    }

    override fun onThink() {
        buildSequence()
        updateStates()
        updateState()
        doThinking2()
        if (repeat && commandProcessor.isEmpty()) {
            onSetup()
            buildScene()
        }
    }

    override fun doTick(deltaMs: Long) {
        super.doTick(deltaMs)
        // A command may have finished the scene during the tick.
        if (isFinished) return
        onUpdate(deltaMs)
        updateSpeed(deltaMs)
    }

    override fun cancel() {
        if (isCancelRequested()) return
        super.cancel()
        doInterrupt()
    }

    override fun doFinish() {
        super.doFinish()
        onLeave()
        onExit()
        unregisterListeners()
        disposeSounds()
        onDispose()
    }

    override fun onCommandFinish(v: ActorState) {
        super.onCommandFinish(v)
        resetAttachments(v)
    }

    override fun getTransitionDelay(cur: String, next: String): Float = getTransitionDuration(cur, next)

    open fun getTransitionDuration(cur: String, next: String): Float = getMixDuration(cur, next)

    open fun getMixDuration(cur: String, next: String): Float = super.getTransitionDelay(cur, next)

    override fun getAnimationNames(cur: String, next: String): Array<String>? {
        val rotation = resolveStateAnim(next, true) ?: resolveStateAnim(cur, false)
        if (rotation != null) return arrayOf(rotation)
        return super.getAnimationNames(cur, next)
    }

    open fun resolveStateAnim(walkAnim: String, facingFront: Boolean): String? = getRotationAnimation(walkAnim, facingFront)

    open fun getRotationAnimation(walkAnim: String, isFinish: Boolean): String? = getWalkAnim(walkAnim, isFinish)

    open fun getWalkAnim(walkAnim: String, to: Boolean): String? = null

    override fun getAnimationSpeed(track: Int, name: String): Float = getAnimSpeed(track, name)

    open fun getAnimSpeed(i: Int, name: String): Float =
        if (i == 0 && isWalkingOrIdle(name)) getArenaActor().getWalkSpeed() else super.getAnimationSpeed(i, name)

    // Set-up hooks, called in this order from doStart.
    open fun createBucket() {}

    open fun registerListeners() {}

    open fun onSetup() {}

    open fun buildScene() {}

    open fun queueDefaultStates() {}

    open fun loadAssets() {}

    // Queue-empty hooks, called from onThink.
    open fun buildSequence() {}

    open fun updateStates() {}

    open fun updateState() {}

    open fun doThinking2() {}

    // Tick hooks.
    open fun onUpdate(delta: Long) {}

    open fun updateSpeed(j: Long) {}

    // Teardown hooks, called from doFinish.
    open fun onLeave() {}

    open fun onExit() {}

    open fun unregisterListeners() {}

    open fun disposeSounds() {}

    open fun onDispose() {}

    open fun doInterrupt() {}

    open fun resetAttachments(v: ActorState) {}

    // Seasonal availability: a scene is available when none of its own checks says no.
    open fun isAvailable(): Boolean = isWinter() && isSummerOrAutumn() && hasAutumnLeaves()

    open fun isWinter(): Boolean = true

    open fun isSummerOrAutumn(): Boolean = true

    open fun hasAutumnLeaves(): Boolean = true

    // Base-clip filters: a skipped base clip is the idle a walk (RunState) ends on; walking or
    // idle clips keep the walk's pace (getAnimSpeed).
    open fun allowsBaseAnim(baseAnim: String): Boolean = true

    open fun isBaseAnimationSkipped(baseAnim: String): Boolean = !allowsBaseAnim(baseAnim)

    open fun isWalkingOrIdle(baseAnim: String): Boolean = false

    open fun getPauseDuration(): Float = 1f

    open fun getHomeTransition(walkTracks: Int): Pair<String, String>? = null

    open fun getScriptTask(): ScriptTask? = null

    // The names the scenes call ScriptArenaActor's members by.
    fun startState(cmd: ActorState) = add(cmd)

    fun queue(cmd: ActorState) = add(cmd)

    fun playAnimation(name: String) = addPlay(name)

    fun idleAction(): ActorState = IdleState()

    fun actor(): Actor = getActor()

    fun arenaActor(): ArenaActor = getArenaActor()

    fun spineObject(): SpineObject = getSpineObject()

    fun actorSpine(): SpineObject = getSpineObject()

    fun trackEntry(): AnimationController = animationController

    fun currentTrackEntry(): SpineTrackEntry? = getSpineObject().getState().getCurrent(0)

    fun walkActor(): ActorSequence = actorSequence

    fun soundContext(): Timeline = timeline

    fun random(): Random = random

    fun actorPosition(): Point2D = getActor().getWorldPositionXZ()

    fun angles(): Int = getDirection()

    fun pivot(): PathNavigation = nav

    fun stopMoving() = actorSequence.stop()

    fun currentTime(): Float = getElapsedSeconds()

    fun setSpeed(value: Float) = getArenaActor().setSpeedFactor(if (value > 0f) value else 1f)

    fun interaction(): ArenaEventDispatcher = getEventDispatcher()

    fun restoreDefaults() = refreshActor()

    /**
     * Marks this scene's state on the arena's event bus.
     */
    fun setState() = getEventDispatcher().setState(scriptId)

    /**
     * The command that ends the fishing: other actors no longer see the fishing states.
     */
    fun createFishingCommand(): ActorState = CallbackCommand {
        getEventDispatcher().clearState("fishing")
        getEventDispatcher().clearState("fishing_sleep")
    }

    private var repeat = false

    /**
     * A repeating scene starts over from its set-up whenever its queue runs out.
     */
    fun setRepeat(value: Boolean) {
        repeat = value
    }

    fun setDirection2(direction: Int) = setDirection(direction)

    fun placeAtNode(node: Int) = spawn(node)

    fun walkTo(node: Int) = spawn(node)

    /**
     * The scenes come out of the house: node [HOME_NODE] is its door.
     */
    fun placeAtStart() = spawn(HOME_NODE)

    fun createLeaveState(): ActorState = GrandpaActor.HomeTask(getCharacter().getWalkAnimations())

    fun spineContextName(): String = getContextName()

    fun getCharacter(): GrandpaActor = getActor() as GrandpaActor

    fun getCharacterActor(): GrandpaActor = getCharacter()

    fun grandpa(): ArenaActor = getArenaActor()

    fun getSkin(): String? = (getActor() as SpineActor).getSkin()

    fun getLandscape(): VillageLandscape = getLandscapeView() as VillageLandscape

    fun getWeather(): LandscapeWeather = getLandscapeView().getWeather()

    fun environment(): SceneContext = sceneContext

    fun isActive(): Boolean = active

    /**
     * How far the scene is through its course: [currentAngle] turns half a circle over it.
     */
    fun ratio(): Float = (currentAngle() / 180f).coerceIn(0f, 1f)

    fun currentAngle(): Float = getElapsedSeconds() * DEGREES_PER_SECOND

    /**
     * A pause of the scene's [getPauseDuration] seconds.
     */
    class Wait : ActorState() {
        private var left = 0f

        override fun onStart() {
            left = (host as SceneBase).getPauseDuration()
        }

        override fun onUpdate(dt: Float) {
            left -= dt
            if (left <= 0f) finish()
        }

        override fun getName(): String = "wait"
    }

    /**
     * The actor takes the umbrella before going out in the rain.
     */
    class UmbrellaState : ActorState() {
        override fun onStart() {
            (host as SceneBase).getCharacter().setUmbrella(true)
            finish()
        }

        override fun getName(): String = "umbrella"
    }

    companion object {
        const val HOME_NODE = 2
        const val DEGREES_PER_SECOND = 1f
    }
}
