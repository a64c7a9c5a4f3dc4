package app.fishing.winter

import app.arena.script.ArenaActor
import app.arena.script.ScriptTarget
import rs.lib.mp.gl.actor.ActorScript

/*
 * Where the grandpa's life loop sends him when he wanders: each target gives the scene to run
 * there, or none when the scene is not for now.
 */

/**
 * A target whose script is a new scene from [createScene], on the grandpa, when [isFor] it now.
 */
open class GrandpaTarget(
    private val createScene: (GrandpaActor) -> SceneBase,
    private val isFor: (SceneBase) -> Boolean = { true }
) : ScriptTarget {
    private var actor: GrandpaActor? = null

    override fun attach(actor: ArenaActor) {
        this.actor = actor as GrandpaActor
    }

    override fun getScript(): ActorScript? {
        val grandpa = actor ?: return null
        val scene = createScene(grandpa)
        scene.setActor(grandpa)
        return scene.takeIf(isFor)
    }
}

/**
 * The wander scene, which picks its own route: [group] chooses nothing.
 */
class WanderTarget(group: Int) : GrandpaTarget({ WanderScene() })

class WanderTarget2 : GrandpaTarget({ WalkScene("grandpa_wander_2", arrayOf(9, 3), "reaction/look_around") })

class WanderTarget3 : GrandpaTarget({ WalkScene("grandpa_wander_3", arrayOf(34, 2), null) })

/**
 * The apple tree scene, while nobody holds the tree.
 */
class TreeTarget : GrandpaTarget({ GrandpaAppleTreeScene() }, { it.getCharacter().getGrandpaContext().getAppleTree().getOwner() == null })

class TreeTarget2 : GrandpaTarget({ WalkScene("grandpa_tree_2", arrayOf(9, 8), "reaction/look_in_the_sky") })

class TreeWalkTarget : GrandpaTarget({ WalkScene("grandpa_tree_walk", arrayOf(8), "reaction/look_in_the_sky") })

/**
 * The pull-ups on the tree's branch.
 */
class BranchTarget : GrandpaTarget({ PullUpsScene() })

/**
 * A stop at one of the village's base spots.
 */
class ScriptBaseTarget(spot: Int) : GrandpaTarget({ WalkScene("grandpa_base_$spot", arrayOf(BASE_NODES[spot]), null) })

class EnvironmentTarget : GrandpaTarget({ WalkScene("grandpa_environment", arrayOf(3), "reaction/look_around") })

/**
 * The bench, where he feeds the chickens.
 */
class BenchTarget : GrandpaTarget({ BenchChickenFeedScript() })

class GardenTarget : GrandpaTarget({ WalkScene("grandpa_garden", arrayOf(9), "garden/weed") })

/**
 * A word with the neighbour at fence spot [spot].
 */
class FenceTarget(spot: Int) : GrandpaTarget({ WalkScene("grandpa_fence_$spot", arrayOf(BASE_NODES[spot]), "reaction/wave") })

/**
 * A cup at home.
 */
class HomeTarget : GrandpaTarget({ CoffeeScene() })

/**
 * The grandpa goes to the dog and pets it.
 */
class DogTarget : GrandpaTarget({ grandpa ->
    object : SceneBase("grandpa_dog") {
        override fun buildScene() {
            add(motion.StepCommand(grandpa.arena.dog.getWorldPositionXZ()))
            addPlay("reaction/pet_dog")
            add(app.arena.script.FinishState())
        }
    }
})

class KiteTarget : GrandpaTarget({ GrandpaKiteScene() })

class WinterFishingTarget : GrandpaTarget({ WinterFishingScene() }, { it.isWinter() })

/**
 * The mowing, in summer and autumn.
 */
class YardTarget : GrandpaTarget({ MowScene() }, { it.isSummerOrAutumn() })

class SnowmanTarget : GrandpaTarget({ SnowmanScene() }, { it.isAvailable() })

private val BASE_NODES = arrayOf(2, 3, 9, 34)
