package app.stork

import app.arena.script.ArenaActor
import app.motion.TaskStepScript
import app.scenario.ClipScript
import app.scenario.FlyScript
import app.scenario.VillageArena
import app.village.VillageLevel

/**
 * The stork's nest on the roof, the stork and its chick; each joins the arena's container when
 * first asked for.
 */
class StorkArea(private val arena: VillageArena) {
    private val storkActor by lazy { Stork(arena).also { arena.container.addChild(it) } }
    private val nestActor by lazy { create("nest") }
    private val chickActor by lazy { create("chick") }

    private fun create(name: String): ArenaActor {
        val actor = ArenaActor(arena)
        actor.name = name
        actor.setLevelId(VillageLevel.Id.TREE)
        arena.container.addChild(actor)
        return actor
    }

    fun getStork(): Stork = storkActor

    fun getNest(): ArenaActor = nestActor

    fun getChick(): ArenaActor = chickActor
}

class Stork(arena: VillageArena) : ArenaActor(arena) {
    init {
        name = "stork"
        setLevelId(VillageLevel.Id.TREE)
    }

    /**
     * Flies in to the nest, feeds the chick and flies off.
     */
    fun start() {
        if (parent == null) (arenaScene as VillageArena).container.addChild(this)
        runScript(FlyScript("stork", "fly", "land", "feed", "take_off"))
    }
}

/**
 * The nest shows the stork sitting in it until the stork has flown off.
 */
class NestScript(private val storks: StorkArea) : ClipScript("stork_nest", "nest/idle") {
    override fun onInit() {
        addPlay("nest/stork")
        add(TaskStepScript.WaitUntil { storks.getStork().script == null })
        super.onInit()
    }
}

/**
 * The chick hatches and begs until the stork has fed it and flown off.
 */
class ChickScript(private val storks: StorkArea) : ClipScript("stork_chick", "chick/sleep") {
    override fun onInit() {
        addPlay("chick/hatch")
        addPlay("chick/beg")
        add(TaskStepScript.WaitUntil { storks.getStork().script == null })
        super.onInit()
    }
}

/**
 * The nest shows the chick ([withChick]) or stays empty.
 */
class NestBabyScript(withChick: Boolean) : ClipScript("stork_baby", if (withChick) "nest/baby" else "nest/idle")
