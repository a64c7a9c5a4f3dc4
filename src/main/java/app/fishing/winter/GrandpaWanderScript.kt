/*
 * Decides what the grandpa does next while wandering. buildSequence first rolls for a UFO
 * abduction, then keeps wandering while the catalog runs, or else ends the wander. getWanderScript
 * sometimes swaps a waiting runner sequence for a fresh one that restarts wandering, and otherwise
 * calls decideNextScript. That method is a long chain of independent random rolls and starts the
 * first scene whose roll and conditions pass. The route helpers attach a route script to the
 * grandpa, start it only if the world model accepts its place, and detach it again when the place
 * is refused or when the route ends.
 */
package app.fishing.winter

import catalog.CatalogScript
import location.Location
import route.BenchRoute
import route.GardenRoute
import route.RoadRoute
import route.RouteScript
import rs.core.MpLogger
import rs.core.log
import runner.Sequence
import runner.WaitForEvent
import app.arena.script.ScriptTarget
import scenario.SequenceTask
import script.ConditionalScript
import command.RunScriptCommand as ScriptState
import ufo.Ufo
import ufo.UfoAbductionTask
import world.WorldModel
import kotlin.random.Random

class GrandpaWanderScript : WanderSceneBase("grandpa_wander") {

    private val worldModel: WorldModel get() = context.getWorldModel()
    private val catalog get() = context.getCatalog()
    private val grandpa: GrandpaActor get() = actor as GrandpaActor
    private val scriptRunner get() = context.getScriptRunner()

    fun getAbductionState(): Ufo = context.getAbductionState()

    override fun buildSequence() {
        val roll = Random.nextFloat()
        // The chance is a tenth of the UFO rate, so with a rate of 0.5 a roll under 0.05 passes,
        // and then only if abduction is allowed for the grandpa and none is active.
        if (roll < getAbductionState().getUfoRate() * 0.1f && context.canAbduct(grandpa) && !getAbductionState().isActive()) {
            getAbductionState().setActive("ufoGrandpaAbduction")
            startUfoAbduction()
            return
        }

        if (catalog.isRunning()) {
            startWandering()
            return
        }

        finishWander()
    }

    override fun getWanderScript() {
        val script = scriptRunner.script
        // This is true unless the runner's script is a Sequence that is waiting.
        val notWaiting = if (script is Sequence) !script.isWaiting() else true
        // Now and then the runner's waiting sequence is replaced, and wandering restarts once it ends
        if (Random.nextFloat() < 0.05f && !notWaiting) {
            scriptRunner.stop()
            val sequence = Sequence()
            val waitTask = WaitForEvent()
            waitTask.setActor(scriptRunner)
            waitTask.setup()
            sequence.startChild(waitTask)
            scriptRunner.runScriptThen(sequence) {
                // A cancelled sequence or a disposed grandpa starts nothing; otherwise a new
                // wander script is run on the grandpa and set wandering.
                if (!it.isCancelled && !grandpa.isDisposed) {
                    val wander: WanderSceneBase = GrandpaWanderScript()
                    grandpa.runScript(wander)
                    wander.startWandering()
                }
            }
            return
        }
        decideNextScript()
    }

    fun startUfoAbduction() {
        // The abduction script and the UFO task are added before wandering starts, and the
        // grandpa's endAbduction is registered as a result callback.
        new(ScriptState(getAbductionState().createScript()))
        startChild(
            UfoAbductionTask("ufoGrandpaAbduction").apply {
                setSkin("ufo/default")
            }
        )
        addScriptResult { grandpa.endAbduction() }
        setWalkAnim("mini_scene/scratch_head")
        setWalkAnim("reaction/nevermind")
        startWandering()
    }

    private fun decideNextScript() {
        // A busy position or a true state value skips every choice below and keeps wandering.
        if (grandpa.getPosition().isBusy() || grandpa.state.value()) {
            continueWander()
            return
        }

        getCharacter().reset()

        val treeScript = tryTreeScript()
        // A tree place is used only if one exists under the actor's name and it reports ready.
        if (treeScript != null && treeScript.isReady()) {
            startChild(SequenceTask(treeScript))
            return
        }

        // Each roll below draws a fresh number, so later options are reached only when all earlier
        // ones fail: after the first five 5% rolls, about 77% of calls (0.95^5) are still
        // undecided.
        if (!catalog.isRunning()) {
            // Because && binds tighter than ||, the special script starts every time MpLogger.rd
            // is true, with no roll and no visitor check.
            if (Random.nextFloat() < 0.05f && context.getVisitorSpot().getVisitor() == null || MpLogger.rd) {
                startScript(SpecialScript())
                return
            }
            if (Random.nextFloat() < 0.05f) {
                context.getScenario().startTalk()
                return
            }
            if (Random.nextFloat() < 0.05f && getDayState().isDay() && !getWeather().isRaining() &&
                context.getVisitorSpot().getVisitor() == null
            ) {
                context.getScenario().startWalk()
                return
            }
            if (Random.nextFloat() < 0.05f) {
                context.getScenario().startVisit()
                return
            }
            if (Random.nextFloat() < 0.05f && getDayState().isDay() && !getWeather().isRaining()) {
                startChild(StrollScript(1))
                return
            }
            if (getSeasonId() == "winter") {
                // A waiting catalog script raises the snow chance from 0.1 to 0.5.
                val chance = if (catalog.currentScript is CatalogScript.Waiting) 0.5f else 0.1f
                if (Random.nextFloat() < chance) {
                    startChild(SnowScript())
                    return
                }
                if (Random.nextFloat() < 0.1f && context.getWinterArea().getView().isVisible &&
                    getDayState().isDay() && !getWeather().isRaining()
                ) {
                    startChild(StrollScript(2))
                    return
                }
                if (Random.nextFloat() < 0.1f) {
                    context.getScenario().startWinterPlay()
                    return
                }
                if (Random.nextFloat() < 0.1f) {
                    context.getScenario().startWinterTalk()
                    return
                }
                if (Random.nextFloat() < 0.1f) {
                    context.getScenario().startWinterWalk()
                    return
                }
                if (Random.nextFloat() < 0.1f) {
                    context.getScenario().startWinterVisit()
                    return
                }
                if (Random.nextFloat() < 0.1f) {
                    startChild(MeetScript(catalog))
                    return
                }
            }
        }

        // Unlike the options above, this one runs whether or not the catalog is running.
        if (getSeasonId() == "winter" && !getPartner().isRunning() && Random.nextFloat() < 0.1f) {
            startChild(MeetScript(getPartner()))
            return
        }
        if (Random.nextFloat() < 0.05f && grandpa.hasTask()) {
            startScript(grandpa.createTaskScript())
            return
        }
        if (Random.nextFloat() < 0.05f && !getPartner().isRunning()) {
            startScript(NeighborScript())
            return
        }
        if (Random.nextFloat() < 0.05f && getDayState().isDay() && !getWeather().isRaining()) {
            startChild(StrollScript(0))
            return
        }
        // Short-circuiting means each helper runs only when its own 2% roll passes, and a helper
        // that returns false lets the next roll happen.
        if (Random.nextFloat() < 0.02f && tryGardenScript() ||
            Random.nextFloat() < 0.02f && tryRoadScript() ||
            Random.nextFloat() < 0.02f && tryBenchScript()
        ) {
            return
        }

        // The random script gets the character as its actor and is prepared before it starts; when
        // there is none, wandering continues.
        val script = pickRandomScript()
        if (script != null) {
            log("Next script randomised for ${actor.name} id=${script.getScriptId()}")
            script.setActor(getCharacter())
            script.prepare()
            startScript(script)
            return
        }
        continueWander()
    }

    /**
     * A new array is built on each call, and several target kinds appear more than once with
     * different numbers.
     */
    override fun getMaterialList(): Array<ScriptTarget> {
        return arrayOf(
            WanderTarget(0), WanderTarget(1), WanderTarget(2), TreeTarget(),
            ScriptBaseTarget(0), ScriptBaseTarget(3), ScriptBaseTarget(1), ScriptBaseTarget(2), TreeWalkTarget(),
            GrandpaWellScript(), EnvironmentTarget(), BenchTarget(),
            WanderTarget2(), WanderTarget3(), GardenTarget(), TreeTarget2(),
            FenceTarget(0), FenceTarget(3), BranchTarget(),
            HomeTarget(), DogTarget(), KiteTarget(), WinterFishingTarget(), YardTarget(),
            SnowmanTarget(),
        )
    }

    /**
     * Returns a visit script for the place found under the actor's name, or null when there is
     * none.
     */
    private fun tryTreeScript(): ConditionalScript? {
        val treeScript = context.getPlaces().findPlace(actor.name)
        if (treeScript != null) {
            return PlaceScript.Visit(grandpa, treeScript)
        }
        return null
    }

    private fun tryRoadScript(): Boolean {
        // Road routes are tried only on the ABOVE_ROAD route.
        if (worldModel.getRoute() != Location.RouteKind.ABOVE_ROAD) return false

        val script: RouteScript = RoadRoute(grandpa, worldModel)
        script.init()
        // The script is attached before the place check. A refused place detaches it again, and a
        // started route is cleared and detached when its follow sequence ends.
        grandpa.setScript(script)

        if (worldModel.canStart(script.getPlace())) {
            grandpa.setPlace(script.getPlace())
            startChildThen(SequenceTask(script.FollowScript())) { grandpa.clearScript(); grandpa.setScript(null) }
            return true
        }
        grandpa.setScript(null)
        return false
    }

    private fun tryGardenScript(): Boolean {
        // The check passes for ABOVE_ROAD, for TREE on an 80% roll and for BACKYARD on a 10% roll,
        // and each roll is drawn only for its own route kind.
        if (worldModel.getRoute() != Location.RouteKind.ABOVE_ROAD &&
            (worldModel.getRoute() != Location.RouteKind.TREE || !(Random.nextFloat() < 0.8f)) &&
            (worldModel.getRoute() != Location.RouteKind.BACKYARD || !(Random.nextFloat() < 0.1f))
        ) return false

        val script = GardenRoute(grandpa, worldModel)
        script.init()
        grandpa.setScript(script)

        if (worldModel.canStart(script.getPlace())) {
            grandpa.setPlace(script.getPlace())
            // Unlike the road and bench routes, the garden route is prepared before it starts.
            script.prepare()
            startChildThen(SequenceTask(script.FollowScript())) { grandpa.clearScript(); grandpa.setScript(null) }
            return true
        }
        grandpa.setScript(null)
        return false
    }

    private fun tryBenchScript(): Boolean {
        // The check passes for ABOVE_ROAD and TREE every time, for BENCH on an 80% roll and for
        // BACKYARD on a 10% roll.
        if (worldModel.getRoute() != Location.RouteKind.ABOVE_ROAD &&
            worldModel.getRoute() != Location.RouteKind.TREE &&
            (worldModel.getRoute() != Location.RouteKind.BENCH || !(Random.nextFloat() < 0.8f)) &&
            (worldModel.getRoute() != Location.RouteKind.BACKYARD || !(Random.nextFloat() < 0.1f))
        ) return false

        val script: RouteScript = BenchRoute(grandpa, worldModel)
        script.init()
        grandpa.setScript(script)

        if (worldModel.canStart(script.getPlace())) {
            grandpa.setPlace(script.getPlace())
            startChildThen(SequenceTask(script.FollowScript())) { grandpa.clearScript(); grandpa.setScript(null) }
            return true
        }
        grandpa.setScript(null)
        return false
    }
}
