package app.fishing.winter

import app.arena.script.AnimationController
import app.arena.script.ArenaActor
import app.arena.script.ArenaEventDispatcher
import app.arena.script.ScriptArenaActor
import app.arena.script.Timeline
import command.ActorState
import command.CallbackCommand
import command.CommandProcessor
import landscape.LandscapeView
import motion.MotionSolver
import motion.StepCommand
import navigation.PathNavigation
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.spine.SpineTrackEntry
import scripts.AppearanceScript
import spine.SpineAnimationParams
import spine.actor.SpineActor
import ufo.Ufo
import kotlin.random.Random

/*
 * The names the grandpa scenes call the scene's and its commands' members by.
 */

@get:JvmName("grandpaContext")
val SceneBase.context: GrandpaContext
    get() = getCharacter().getGrandpaContext()

fun SceneBase.getGrandpa(): GrandpaActor = getCharacter()

fun SceneBase.getMainActor(): GrandpaActor = getCharacter()

fun SceneBase.getWalker(): GrandpaActor = getCharacter()

fun SceneBase.getContainer(): GrandpaActor = getCharacter()

fun SceneBase.getSpineRoot(): GrandpaActor.RootMotion = getCharacter().getRootMotion()

fun SceneBase.getMotion(): MotionSolver = getArenaActor().getMotionSolver()

fun SceneBase.getSpineBody(): SpineActor = getArenaActor()

fun SceneBase.getSpineTracks(): SpineActor = getArenaActor()

fun SpineActor.getCurrentEntry(track: Int): SpineTrackEntry? = getTrackEntry(track)

fun ScriptArenaActor.getCommandProcessor(): CommandProcessor = commandProcessor

/**
 * World x of the viewport's side edge ([side] 1 the left) at depth [z].
 */
fun Actor.sideLine(side: Int, z: Float): Float {
    val view = (this as ArenaActor).landscapeView
    val screenX = if (side == 1) 0f else view.getViewportWidth()
    return view.getProjector().unprojectX(screenX, z)
}

fun SceneBase.getSpineAnimator(): AnimationController = animationController

fun SceneBase.getCommandBuilder(): ScriptArenaActor = this

fun SceneBase.getWalkAnimations(): GrandpaWalkAnimations = getCharacter().getWalkAnimations()

fun SceneBase.getActivities(): MutableSet<Any> = getCharacter().getActivities()

fun SceneBase.getScriptEvents(): ArenaEventDispatcher = getEventDispatcher()

fun SceneBase.getScriptCommands(): ArenaEventDispatcher = getEventDispatcher()

fun SceneBase.getSoundTarget(): Timeline = timeline

fun SceneBase.getSoundManager(): Timeline = timeline

fun SceneBase.getLocations(): PathNavigation = nav

fun PathNavigation.getLocation(index: Int): PathNavigation.Node = getPoint(index)

fun PathNavigation.Node.getPoint(): geom.Point2D = getPosition()

fun SceneBase.getView(): LandscapeView = getLandscapeView()

fun SceneBase.getContext(): GrandpaContext = context

fun SceneBase.getStage(): GrandpaContext = context

fun SceneBase.getRandom(): Random = random()

/**
 * A whole number from [from] to [to], both included.
 */
fun Random.nextIntBetween(from: Int, to: Int): Int = nextInt(from, to + 1)

/**
 * The season the landscape's skeletons are drawn for: "winter", "spring", "summer", "autumn".
 */
fun SceneBase.getSeason(): String = getRenderer().getContext().getSpineContext().getName()

fun SceneBase.getSeasonId(): String = getSeason()

fun SceneBase.getDayState(): GrandpaContext.DayState = context.getDayState()

fun SceneBase.getPartner(): GrandpaContext.Partner = context.getPartner()

fun SceneBase.getElapsedTime(): Long = elapsedTime

fun SceneBase.prepareActor() = refreshActor()

fun SceneBase.setStand(angle: Int) = getCharacter().setStand(angle)

/**
 * True when track [track] has a clip playing.
 */
fun SceneBase.hasTrack(track: Int): Boolean = getSpineObject().getState().getCurrent(track) != null

/**
 * Leaves track 0 alone: the tracks from [fromTrack] on are cleared.
 */
fun SceneBase.requireTrackZero(fromTrack: Int) {
    val state = getSpineObject().getState()
    for (track in fromTrack..MAX_TRACK) {
        if (state.getCurrent(track) != null) state.clearTrack(track)
    }
}

/**
 * Puts the actor on navigation node [node], standing.
 */
fun SceneBase.playStandAt(node: Int) {
    refreshActor()
    val point = nav.getPoint(node).getPosition()
    getActor().setWorldX(point.coords[0])
    getActor().setWorldZ(point.coords[1])
    animationController.play(0, SpineAnimationParams("idle/default", true))
}

/**
 * Shows the feed slot the bench clips throw food from.
 */
fun SceneBase.enableSlot() = getSpineObject().showSlot("feed")

val SceneBase.leadState: LeadState
    get() = LeadState(this)

/**
 * The scene has nothing queued yet and its actor is loaded.
 */
class LeadState(private val scene: SceneBase) {
    val isReady: Boolean
        get() = scene.getArenaActor().isLoaded() && scene.commandProcessor.isEmpty()
}

/**
 * Back to the actor's own animations after the scene's clips.
 */
val SceneBase.spineStep: ActorState
    get() = CallbackCommand { getArenaActor().resetAnimations() }

@Suppress("FunctionName")
fun SceneBase.PauseTask(): ActorState = SceneBase.Wait()

fun SceneBase.new(cmd: ActorState) = add(cmd)

fun SceneBase.addStep(cmd: ActorState) = add(cmd)

fun SceneBase.addState(cmd: ActorState) = add(cmd)

fun SceneBase.addCommand(cmd: ActorState) = add(cmd)

fun SceneBase.addPlayAnimation(name: String) = addPlay(name)

fun SceneBase.addWait(seconds: Int) = addDelay(seconds * 1000L)

/**
 * Queues a command that drops the steps still queued when it runs.
 */
fun SceneBase.addClearSteps() {
    add(CallbackCommand { commandProcessor.getCommands().removeAll { it is StepCommand } })
}

fun SceneBase.getFlyingState(): character.KiteStates.Fly = character.KiteStates.Fly()

/**
 * Plays [name] on [track] of the script's actor.
 */
fun ScriptArenaActor.playAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry? =
    animationController.play(track, SpineAnimationParams(name, loop))

fun ScriptArenaActor.setTrack(track: Int, params: SpineAnimationParams): SpineTrackEntry? =
    animationController.play(track, params)

fun SpineActor.getSpine(): rs.lib.mp.spine.SpineObject = getSpineObject()

fun SpineActor.setAnimation(track: Int, name: String, loop: Boolean, blend: Boolean): SpineTrackEntry =
    playAnimation(track, name, loop, blend)

/**
 * The script a command runs in.
 */
val ActorState.arena: ScriptArenaActor
    get() = host

/**
 * Runs [script] in this scene, after what is queued.
 */
fun SceneBase.startChild(script: ActorScript) = add(script)

fun SceneBase.startChildThen(script: ActorScript, then: () -> Unit) = add(script) { then() }

/**
 * Runs a whole scene next; the wander goes on after it.
 */
fun SceneBase.startScript(script: ActorScript) = add(script)

fun SceneBase.addScriptResult(callback: () -> Unit) = addCallback { callback() }

fun SceneBase.setWalkAnim(name: String) = addPlay(name)

fun SceneBase.getScriptId(): String = scriptId

fun SceneBase.prepare() = refreshActor()

/**
 * One of the grandpa's scenes that fits the season and the place now, picked at random.
 */
fun SceneBase.pickRandomScript(): SceneBase? {
    val grandpa = getCharacter()
    val scenes = listOf(
        GrandpaMushrooms(), GrandpaWellScript(), BenchChickenFeedScript(), CoffeeScene(), GrandpaKiteScene(),
        GrandpaAppleTreeScene(), SnowmanScene(), WinterFishingScene(), MowScene(), PullUpsScene()
    )
    val fitting = scenes.filter { scene ->
        scene.setActor(grandpa)
        scene.isAvailable() && (scene !is GrandpaAppleTreeScene || context.getAppleTree().getOwner() == null)
    }
    return if (fitting.isEmpty()) null else fitting[getRandom().nextInt(fitting.size)]
}

fun Ufo.getUfoRate(): Float = getActivityLevel()

fun Ufo.isActive(): Boolean = isBusy()

fun Ufo.setActive(id: String) = startActivity(id)

fun Ufo.createScript(): ActorScript = AppearanceScript(createAppearance())

private const val MAX_TRACK = 8
