package app.interaction

import app.arena.script.ArenaActor
import app.arena.script.Interaction
import app.arena.script.ScriptArenaActor
import app.math.Angles
import app.motion.TaskStepScript
import app.scenario.VillageArena
import geom.Point2D
import pig.PigJudgeScene
import rs.lib.mp.gl.actor.Actor
import walk.RunState

/**
 * A scene [first] and [second] play together under [activityName]. Each actor runs its [Step]; the
 * second walks up beside the first, who holds for it, and a step that waits for its partner holds
 * until the partner's step has arrived too.
 */
open class PairTask(val first: ArenaActor, val second: ArenaActor, val activityName: String) : Interaction() {
    var direction = Actor.DIRECTION_RIGHT
    private val arrived = HashSet<ArenaActor>()

    /**
     * Faces the scene from [first] towards [second].
     */
    open fun setup() {
        direction = if (second.worldX < first.worldX) Actor.DIRECTION_LEFT else Actor.DIRECTION_RIGHT
    }

    fun arrive(actor: ArenaActor) {
        arrived.add(actor)
    }

    protected fun partnerOf(actor: ArenaActor): ArenaActor = if (actor === first) second else first

    /**
     * [actor] meets its partner and plays its [role] clip [count] times; with [waitsForPartner] it
     * always holds until the partner has arrived, whatever its script says.
     */
    inner class Step(
        private val actor: ArenaActor,
        private val role: String,
        private val count: Int = 1,
        private val waitsForPartner: Boolean = false,
    ) : TaskStepScript.Step() {
        override fun build(script: TaskStepScript) {
            meet(actor, script, waitsForPartner || script.isWaitingForPartner())
            repeat(count) {
                script.addPlay("$activityName/$role")
            }
        }
    }

    /**
     * Where a scene with a place of its own plays; null: where the first stands.
     */
    open fun getPlace(): Point2D? = null

    /**
     * Queues on [script] how [actor] joins the scene: the first walks to the scene's place, if it
     * has one, the second walks up beside it, and the first holds for the second; with [waits] the
     * second holds for the first too.
     */
    fun meet(actor: ArenaActor, script: ScriptArenaActor, waits: Boolean = false) {
        val place = getPlace()
        val spot = if (actor === first) place else (place ?: Point2D(first.worldX, first.getWorldZ())) + Point2D(Angles.sign(direction) * PARTNER_DISTANCE, 0f)
        spot?.let { script.add(RunState(it).apply { setFollowPath(true) }) }
        script.addCallback {
            arrive(actor)
            start()
        }
        if (waits || actor === first) {
            val partner = partnerOf(actor)
            script.add(TaskStepScript.WaitUntil { partner in arrived })
        }
    }

    fun hasArrived(actor: ArenaActor): Boolean = actor in arrived

    companion object {
        const val PARTNER_DISTANCE = 100f
    }
}

/**
 * A scene grandpa and grandma play together.
 */
open class CouplePairTask(grandpa: ArenaActor, grandma: ArenaActor, activityName: String) : PairTask(grandpa, grandma, activityName) {
    fun GrandpaStep() = Step(first, "grandpa")

    fun GrandmaStep() = Step(second, "grandma")
}

class PairSkateTask(grandpa: ArenaActor, grandma: ArenaActor) : CouplePairTask(grandpa, grandma, "pair_figure_skate") {
    override fun doStart() = (first.arenaScene as VillageArena).pig.launchScript(PigJudgeScene().apply {
        add(TaskStepScript.WaitUntil { hasArrived(second) })
    })
}

class PattyCakeTask(grandpa: ArenaActor, grandma: ArenaActor) : CouplePairTask(grandpa, grandma, "patty_cake")

class PhotoTask(grandpa: ArenaActor, grandma: ArenaActor) : CouplePairTask(grandpa, grandma, "photo")

class SnowAngelsTask(grandpa: ArenaActor, grandma: ArenaActor) : CouplePairTask(grandpa, grandma, "snow_angels")

class SnowballTask(grandpa: ArenaActor, grandma: ArenaActor) : CouplePairTask(grandpa, grandma, "snowball")

class SwingTask(grandpa: ArenaActor, grandma: ArenaActor) : CouplePairTask(grandpa, grandma, "swings") {
    override fun getPlace(): Point2D {
        val swing = (first.arenaScene as VillageArena).swingPlace.swing
        return Point2D(swing.worldX, swing.getWorldZ())
    }
}

class CatPlayTask(grandma: ArenaActor, cat: ArenaActor) : PairTask(grandma, cat, "cat_play_grandma") {
    fun GrandmaStep() = Step(first, "grandma")

    fun CatStep() = Step(second, "cat")
}
