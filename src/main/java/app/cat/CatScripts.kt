package app.cat

import app.arena.script.ActivityResult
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

    fun setupFight() {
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
            script.add(app.motion.CowWalkTrack(arena.house.x))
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
