/*
 * Gives the winter scenes short names for members of the script, actor, Spine, landscape and
 * display types. Each function and property forwards to one existing member, or a short chain of
 * them, and keeps no state of its own. Several pairs reach the same member, so one name can change
 * without touching the other. A few convert on the way: an integer flag becomes a boolean, a
 * projection scale is multiplied by the actor's own, and the Spine state's tracks become an array
 * of clip names.
 */
package app.fishing.winter

import app.arena.script.AnimationController
import app.arena.script.ArenaActor
import app.arena.script.ArenaCamera
import app.arena.script.ArenaContext
import app.arena.script.ArenaEventDispatcher
import app.arena.script.ScriptArenaActor
import command.ActorState
import landscape.LandscapeView
import navigation.PathNavigation
import platform.Platform
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import scene.SceneContext
import spine.SpineAnimationParams
import spine.actor.SpineActor

/*
 * The forms the winter scenes (SceneBase's and GrandmaScene's) use for members that
 * ScriptArenaActor, the actors and DisplayObject hold under another name or as a property.
 */

fun ScriptArenaActor.addAction(cmd: ActorState) = add(cmd)

fun ScriptArenaActor.pushAction(cmd: ActorState) = add(cmd)

fun ScriptArenaActor.addAnimation(name: String) = addPlay(name)

fun ScriptArenaActor.sceneContext(): SceneContext = getRenderer().getContext().getSceneContext()

/**
 * The flag is tested against the script's direction flags, so an activity check and a direction
 * check read the same bits.
 */
fun ScriptArenaActor.isActivityAllowed(flag: Int): Boolean = hasDirectionFlag(flag)

fun ScriptArenaActor.setEndAnimation(value: String?) {
    endAnimation = value
}

/**
 * Any non-zero flag activates the script: 1 or 4 gives true, and only 0 gives false.
 */
fun ScriptArenaActor.setActive(flag: Int) {
    active = flag != 0
}

val ScriptArenaActor.elapsedSeconds: Float get() = getElapsedSeconds()

val ScriptArenaActor.cancelled: Boolean get() = isCancelled

val ScriptArenaActor.landscapeView: LandscapeView get() = getLandscapeView()

val ScriptArenaActor.arenaContext: ArenaContext get() = getArenaContext()

val ScriptArenaActor.navigation: PathNavigation get() = nav

val ScriptArenaActor.scriptArena: ArenaEventDispatcher get() = getEventDispatcher()

val ScriptArenaActor.spineObject: SpineObject get() = getSpineObject()

val ScriptArenaActor.spine: SpineObject get() = getSpineObject()

val ScriptArenaActor.skeleton: SpineObject.Skeleton get() = getSpineObject().skeleton

val ScriptArenaActor.animator: ArenaActor get() = getArenaActor()

val ScriptArenaActor.distanceSource: Actor get() = getActor()

val SceneBase.contextName: String get() = spineContextName()

fun SpineActor.trackEntry(track: Int): SpineTrackEntry? = getTrackEntry(track)

/**
 * Goes straight to the Spine animation state rather than through the AnimationController, and the
 * clip never loops.
 */
fun SpineActor.setTrackAnimation(track: Int, name: String): SpineTrackEntry =
    getSpineObject().getState().setAnimation(track, name, false)

/**
 * The clips playing now, by track.
 */
fun SpineActor.currentAnimations(): Array<String> =
    Array(maxOf(1, getSpineObject().getState().getTrackCount())) { getTrackEntry(it)?.getAnimationName() ?: "" }

/**
 * Null when the actor holds no script.
 */
fun ArenaActor.getScript(): ActorScript? = script

/**
 * Clips play at the platform's time speed.
 */
fun ArenaActor.getAnimationSpeed(): Float = Platform.getTimeSpeed()

fun ArenaActor.speedMultiplier(value: Float) = setSpeedFactor(value)

/**
 * Same call as speedMultiplier: both set the actor's speed factor.
 */
fun ArenaActor.setDefaultSpeed(value: Float) = setSpeedFactor(value)

fun ArenaActor.landscape(): LandscapeView = landscapeView

fun LandscapeView.container(): Container = getContainer()

/**
 * Each read builds a new ArenaCamera over this view, so nothing is kept between reads.
 */
val LandscapeView.camera: ArenaCamera get() = ArenaCamera(this)

/**
 * The actor's scale on screen: the projection's at its depth times its own.
 */
fun Actor.worldScale(): Float = (projector?.scaleAt(getWorldZ()) ?: 1f) * vectorScale

/**
 * Runs [callback] with the script when it finishes.
 */
fun ActorScript.doOnFinish(callback: (ActorScript) -> Unit) {
    onFinishSignal.add(callback)
}

/**
 * Returns whatever play returns, which can be null.
 */
fun AnimationController.setAnimation(track: Int, params: SpineAnimationParams): SpineTrackEntry? = play(track, params)

fun DisplayObject.getDistanceMeters(): Float = distanceMeters
