package app.scenario

import app.arena.script.ArenaActor
import app.arena.script.ScriptArenaActor
import app.interaction.PairTask
import character.PoseActor
import context.Culture
import grandma.GrandmaActor
import landscape.LandscapeContext
import landscape.LandscapeModel
import pose.PoseType
import rs.core.event.DeltaEvent
import rs.core.event.ValueSignal
import season.SeasonProvider
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

/**
 * Sets the scenario's flags; flag 1 means "start in place" (read back by hasDirectionFlag).
 */
fun ScriptArenaActor.setFlags(flags: UInt) {
    directionMask = flags.toInt()
}

/**
 * Sets the arena state [key] while this script runs (DogBenchScript's "grandpa_bench", "music_play"...).
 */
fun ScriptArenaActor.holdState(key: String) {
    getEventDispatcher().setState(key)
    onFinishSignal.add { getEventDispatcher().clearState(key) }
}

/**
 * Queues the clip that takes the actor into [pose].
 */
fun ScriptArenaActor.playPose(pose: PoseType) {
    addPlay("pose/" + pose.name.lowercase())
}

fun ArenaActor.setPosture(pose: PoseType) {
    playAnimation(0, "pose/" + pose.name.lowercase(), true)
}

/**
 * A pose actor goes back to its first pose; any other actor to its default state.
 */
fun ArenaActor.resetPose() {
    if (this is PoseActor<*>) {
        resetPose()
    } else {
        reset()
    }
}

/**
 * The dog's step of a grandpa-and-dog scene holds while grandpa still performs [stepId].
 */
fun VillageArena.checkStep(stepId: String): Boolean = grandpa.getActivity() == stepId

/**
 * The dog has reached grandpa and waits there.
 */
fun VillageArena.completeWait() {
    (grandpa.getInteraction() as? PairTask)?.arrive(dog)
}

fun VillageArena.finishStep() {
    dog.finishActivity()
}

/**
 * Grandma walks up to the cow and milks it.
 */
fun GrandmaActor.milkCow() {
    val cow = (arenaScene as VillageArena).cow
    runActivity(ClipScript("grandma_milk", "milk/sit", "milk/milk", "milk/stand_up").apply {
        PairTask(cow, this@milkCow, "milk").apply { setup() }.meet(this@milkCow, this)
    })
}

/**
 * The cat comes up to grandma, who rolls a clew of wool, and the cat chases it.
 */
fun GrandmaActor.playWithClew(flags: UInt) {
    val cat = (arenaScene as VillageArena).cat
    val task = PairTask(this, cat, "clew").apply { setup() }
    runActivity(ClipScript("grandma_clew", "clew/throw", "clew/watch").apply { setFlags(flags); task.meet(this@playWithClew, this) })
    cat.runScript(ClipScript("cat_clew", "clew/chase", "clew/play").apply { task.meet(cat, this) })
}

/**
 * The season the landscape shows (as ScenarioScene reads it).
 */
fun LandscapeContext.getSeasonMap(): SeasonProvider = seasonHolder.season

fun SeasonProvider.getSeasonId(): String = seasonId

/**
 * Listens from now on; the listener sees no earlier dispatch.
 */
fun <T> ValueSignal<T>.addListenerNow(listener: (T) -> Unit) {
    addListener(listener)
}

/**
 * The landscape's model in property form (SeasonalActionController).
 */
val VillageLandscape.model: LandscapeModel
    get() = getModel()

/**
 * The folklore of the user's language.
 */
val LandscapeContext.culture: Culture
    get() = Culture.current()

val LandscapeContext.contextEvents: ValueSignal<DeltaEvent>
    get() = onChange

/*
 * A context delta tells a change of everything ([LandscapeContextDelta.all], a new season among it)
 * or of the size only; only the first touches what SeasonalActionController checks.
 */
val LandscapeContextDelta.changed: Boolean
    get() = all

val LandscapeContextDelta.reloaded: Boolean
    get() = all
