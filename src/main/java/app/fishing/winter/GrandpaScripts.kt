package app.fishing.winter

import app.arena.script.FinishState
import location.Location
import motion.StepCommand
import rs.lib.mp.gl.actor.ActorScript
import script.ConditionalScript
import walk.IdleState
import walk.RunState
import kotlin.random.Random

/*
 * The grandpa's small scenes that his life loop, GrandpaWanderScript, picks between the big ones.
 */

/**
 * Something that goes on for a while: a scene meets over it while it runs.
 */
interface Busy {
    fun isRunning(): Boolean
}

/**
 * Walks through navigation [nodes] and does [clip] at the last one.
 */
open class WalkScene(id: String, private val nodes: Array<Int>, private val clip: String?) : SceneBase(id) {
    override fun buildScene() {
        add(RunState(nodes))
        clip?.let { addPlay(it) }
        add(IdleState())
        add(FinishState())
    }
}

/**
 * A stroll along route [route] of [ROUTES], back to the house door.
 */
class StrollScript(route: Int) : WalkScene("grandpa_stroll", ROUTES[route], null) {
    companion object {
        private val ROUTES = arrayOf(arrayOf(3, 9, 2), arrayOf(34, 3, 2), arrayOf(40, 2))
    }
}

/**
 * One of the grandpa's rare mini scenes, where he stands.
 */
class SpecialScript : SceneBase("grandpa_special") {
    override fun buildScene() {
        addPlay(CLIPS[Random.nextInt(CLIPS.size)])
        add(FinishState())
    }

    companion object {
        private val CLIPS = arrayOf("mini_scene/scratch_head", "mini_scene/stretch", "mini_scene/dance")
    }
}

/**
 * In winter the grandpa clears the snow by the house door.
 */
class SnowScript : SceneBase("grandpa_snow") {
    override fun buildScene() {
        add(RunState(SceneBase.HOME_NODE))
        repeat(1 + Random.nextInt(3)) { addPlay("snow/shovel") }
        add(FinishState())
    }
}

/**
 * The grandpa goes to the grandma and talks with her while [over] goes on, three talks at most.
 */
class MeetScript(private val over: Busy) : SceneBase("grandpa_meet") {
    private var talks = 0

    override fun buildScene() {
        val partner = getCharacter().getPartner()
        add(StepCommand(partner.getWorldPositionXZ()))
        addPlay(TALK)
        talks = 1
    }

    override fun buildSequence() {
        if (talks < MAX_TALKS && over.isRunning()) {
            talks++
            addPlay(TALK)
            return
        }
        add(FinishState())
    }

    companion object {
        private const val TALK = "reaction/talk"
        private const val MAX_TALKS = 3
    }
}

/**
 * A word with the neighbour over the fence.
 */
class NeighborScript : WalkScene("grandpa_neighbor", arrayOf(3), "reaction/wave")

/**
 * Visits of the places kept for an actor.
 */
object PlaceScript {
    /**
     * Walks back to [place] and looks round there, then frees it; ready while the place is free or
     * his.
     */
    class Visit(private val grandpa: GrandpaActor, private val place: Location.Place) : ConditionalScript("grandpa_visit") {
        override fun isReady(): Boolean = place.owner == null || place.owner == grandpa.name

        override fun buildScene() {
            grandpa.setPlace(place)
            add(RunState(place.node))
            addPlay("reaction/look_around")
            add(FinishState())
        }

        override fun onExit() {
            grandpa.setPlace(null)
            place.owner = null
        }
    }
}

/**
 * The village's places as the actors hold them.
 */
class Places {
    /**
     * The place the actor named [actorName] still holds, if any.
     */
    fun findPlace(actorName: String?): Location.Place? = Location.getPlaces().firstOrNull { it.owner != null && it.owner == actorName }
}

/**
 * Runs the grandpa's top script: his life loop, or what replaces it until it is restarted.
 */
class ScriptRunner(private val grandpa: GrandpaActor) {
    val script: ActorScript?
        get() = grandpa.script

    fun getActor(): GrandpaActor = grandpa

    fun stop() {
        val s = grandpa.script ?: return
        s.cancel()
        s.finish()
    }

    fun runScriptThen(script: ActorScript, callback: (ActorScript) -> Unit) {
        grandpa.runScript(script, callback)
    }
}

/**
 * The spot by the gate where a visitor of the village stands; nothing in the village brings one.
 */
class VisitorSpot {
    fun getVisitor(): rs.lib.mp.gl.actor.Actor? = null
}

/**
 * The grandpa's own outings: each replaces his life loop, which starts again after it.
 */
class GrandpaScenario(private val grandpa: GrandpaActor) {
    private fun run(script: ActorScript) {
        grandpa.runScript(script) { grandpa.start() }
    }

    fun startTalk() = run(MeetScript(grandpa.getGrandpaContext().getPartner()))

    fun startWalk() = run(StrollScript(0))

    fun startVisit() = run(NeighborScript())

    fun startWinterPlay() = run(SnowmanScene())

    fun startWinterTalk() = startTalk()

    fun startWinterWalk() = run(StrollScript(2))

    fun startWinterVisit() = run(WinterFishingScene())
}

/**
 * The winter part of the village: its view is the snowman's.
 */
class WinterArea(private val landscape: app.scenario.VillageLandscape) {
    fun getView(): rs.lib.mp.pixi.DisplayObject = landscape.getSnowmanGroup().getSnowman()
}
