package app.interaction

import app.arena.script.ArenaActor
import app.arena.script.Interaction
import app.math.Angles
import app.motion.TaskStepScript
import app.scenario.VillageArena
import geom.Point2D
import pig.PigJudgeScene
import rs.lib.mp.gl.actor.Actor
import walk.RunState

/**
 * A scene [first] and [second] play together under [activityName]. Each actor runs its [Step]; the
 * second walks up beside the first, and a step that waits for its partner holds until the
 * partner's step has arrived too.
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
     * [actor] plays its [role] clip [count] times; with [waitsForPartner] it always holds until the
     * partner has arrived, whatever its script says.
     */
    inner class Step(
        private val actor: ArenaActor,
        private val role: String,
        private val count: Int = 1,
        private val waitsForPartner: Boolean = false,
    ) : TaskStepScript.Step() {
        override fun build(script: TaskStepScript) {
            if (actor === second) {
                val spot = Point2D(first.worldX + Angles.sign(direction) * PARTNER_DISTANCE, first.getWorldZ())
                script.add(RunState(spot).apply { setFollowPath(true) })
            }
            script.addCallback {
                arrive(actor)
                start()
            }
            if (waitsForPartner || script.isWaitingForPartner()) {
                val partner = partnerOf(actor)
                script.add(TaskStepScript.WaitUntil { partner in arrived })
            }
            repeat(count) {
                script.addPlay("$activityName/$role")
            }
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
    override fun doStart() = (first.arenaScene as VillageArena).pig.launchScript(PigJudgeScene())
}

class PattyCakeTask(grandpa: ArenaActor, grandma: ArenaActor) : CouplePairTask(grandpa, grandma, "patty_cake")

class PhotoTask(grandpa: ArenaActor, grandma: ArenaActor) : CouplePairTask(grandpa, grandma, "photo")

class SnowAngelsTask(grandpa: ArenaActor, grandma: ArenaActor) : CouplePairTask(grandpa, grandma, "snow_angels")

class SnowballTask(grandpa: ArenaActor, grandma: ArenaActor) : CouplePairTask(grandpa, grandma, "snowball")

class SwingTask(grandpa: ArenaActor, grandma: ArenaActor) : CouplePairTask(grandpa, grandma, "swings")

class CatPlayTask(grandma: ArenaActor, cat: ArenaActor) : PairTask(grandma, cat, "cat_play_grandma") {
    fun GrandmaStep() = Step(first, "grandma")

    fun CatStep() = Step(second, "cat")
}
