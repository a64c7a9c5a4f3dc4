package app.cat

import app.arena.script.ActivityResult
import app.interaction.PairTask
import app.math.Angles
import app.motion.CowWalkTrack
import app.motion.TaskStepScript
import app.scenario.ClipScript
import app.scenario.VillageArena
import village.cat.CatActor

class CatTestScript : ClipScript("cat_test", "idle", "sit", "lie", "stand")

class CatButterflyScript : ClipScript("cat_butterfly", "hunt/crouch", "hunt/jump", "hunt/miss")

/**
 * The cat's free scene, which lets grandma play with it; [setupFight] and [setupUfo] queue the fight
 * with the second cat or the abduction instead.
 */
class CatScript(cat: CatActor? = null) : ClipScript("cat_script", "idle") {
    init {
        cat?.let { setActor(it) }
    }

    /**
     * The second cat comes up from where the cat faces and fights back; the fight starts once it is
     * there.
     */
    fun setupFight() {
        val cat = getArenaActor()
        val other = (cat.arenaScene as VillageArena).secondCat
        other.setLevelId(cat.getLevelId())
        other.worldX = cat.worldX + Angles.sign(cat.direction) * 250f
        val task = PairTask(cat, other, "fight")
        task.setup()
        other.runScript(TaskStepScript(task.Step(other, "second_cat")))
        add(TaskStepScript.WaitUntil { task.hasArrived(other) })
        addPlay("fight/hiss")
        addPlay("fight/attack")
        addPlay("fight/run_away")
    }

    override fun resolveActivity(activityId: String): ActivityResult {
        return if (activityId == "cat_play_grandma") ActivityResult.ACCEPT else super.resolveActivity(activityId)
    }
}

/**
 * The cat climbs onto the house roof and sits there a while.
 */
class CatRoofScenario {
    class Step(private val arena: VillageArena) : TaskStepScript.Step() {
        override fun build(script: TaskStepScript) {
            script.add(CowWalkTrack(arena.house.x))
            script.addPlay("roof/climb")
            script.addPlay("roof/sit")
            script.addPlay("roof/jump_down")
        }
    }
}

/**
 * The cat tries on the boots, facing [direction].
 */
class CatBootsScenario {
    class Step(private val direction: Int) : TaskStepScript.Step() {
        override fun build(script: TaskStepScript) {
            script.getArenaActor().direction = direction
            script.addPlay("boots/put_on")
            script.addPlay("boots/walk")
            script.addPlay("boots/take_off")
        }
    }
}
