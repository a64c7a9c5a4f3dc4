package app.fishing.winter

import app.scenario.VillageArena
import catalog.ScriptCatalog
import chicken.ChickenFlock
import rs.lib.mp.gl.actor.Actor
import spine.actor.SpineActor
import ufo.Ufo
import world.WorldModel

/**
 * What the grandpa's scenes reach of the village around him.
 */
class GrandpaContext(private val arena: VillageArena, private val grandpa: GrandpaActor) {
    private val catalog = ScriptCatalog(grandpa)
    private val ground = Ground()
    private val well = lazy { Well(arena) }
    private val effects = Effects()
    private val model = Model()
    private val dayState = DayState()
    private val worldModel = WorldModel(grandpa)
    private val scriptRunner = ScriptRunner(grandpa)
    private val visitorSpot = VisitorSpot()
    private val scenario = GrandpaScenario(grandpa)
    private val places = Places()

    init {
        effects.register("tree_shake") { getAppleTree().reset() }
    }

    fun getCatalog(): ScriptCatalog = catalog

    fun getGround(): Ground = ground

    fun getChickens(): ChickenFlock = arena.chickenFlock

    fun getWell(): Well = well.value

    fun getAppleTree(): AppleTree = arena.getVillageLandscape().getAppleTree()

    fun getArea(): GroundArea = arena.getVillageLandscape().getArea()

    fun getEffects(): Effects = effects

    fun getModel(): Model = model

    fun getDayState(): DayState = dayState

    fun getWorldModel(): WorldModel = worldModel

    fun getScriptRunner(): ScriptRunner = scriptRunner

    fun getAbductionState(): Ufo = arena.abductionState

    /**
     * The UFO may take the grandpa while he is out on the stage and not held by a place.
     */
    fun canAbduct(grandpa: GrandpaActor): Boolean = grandpa.isOnStage && grandpa.isVisible && !grandpa.getPosition().isBusy()

    fun getVisitorSpot(): VisitorSpot = visitorSpot

    fun getScenario(): GrandpaScenario = scenario

    fun getWinterArea(): WinterArea = WinterArea(arena.getVillageLandscape())

    fun getPlaces(): Places = places

    /**
     * The grandma's running script, the one the grandpa may join.
     */
    fun getPartner(): Partner = Partner(arena)

    inner class Model {
        fun getSeasonModel(): SeasonModel = SeasonModel()
    }

    inner class SeasonModel {
        fun getSeasonId(): String = arena.getLandscape().context.getSpineContext().getName()
    }

    /**
     * Day from 7:00 to 20:00, local time on screen.
     */
    inner class DayState {
        fun isDay(): Boolean = arena.getLandscape().context.getLocalDateTime().hour in 7 until 20
    }

    class Ground {
        /**
         * The actor's world y: the height it stands at, 0 on the level ground.
         */
        fun getY(actor: Actor): Float = actor.getWorldY()
    }

    class Partner(private val arena: VillageArena) : Busy {
        override fun isRunning(): Boolean = arena.grandma.script?.isFinished == false
    }

    /**
     * Named effects a scene leaves behind; stopping one undoes it.
     */
    class Effects {
        private val stoppers = HashMap<String, () -> Unit>()

        fun register(name: String, stopper: () -> Unit) {
            stoppers[name] = stopper
        }

        fun stop(name: String) {
            stoppers[name]?.invoke()
        }
    }

    /**
     * The well by node 33, with its own skeleton: the handle and the bucket rope.
     */
    class Well(arena: VillageArena) {
        private val actor = SpineActor()

        init {
            actor.name = "well"
            actor.setFolder("well")
            actor.setSkeletons(arrayOf("well"))
            actor.setDefaultAnimation("animation")
            actor.projector = arena.getLandscape().getProjector()
            val nav = arena.getArenaContext().getNavigation()
            if (nav.hasPoint(NODE)) {
                val p = nav.getPoint(NODE).getPosition()
                actor.setWorldX(p.coords[0])
                actor.setWorldZ(p.coords[1] + 1f)
            }
            arena.getContent().addChild(actor)
        }

        fun getActor(): SpineActor = actor

        companion object {
            const val NODE = 33
        }
    }
}
