package app.mouse

import app.arena.script.ArenaActor
import app.arena.script.ScriptArenaActor
import app.motion.CowWalkTrack
import app.scenario.VillageArena
import app.village.VillageLevel

/**
 * The mice of the village; their hole ([getHome]) is at world x [HOME_X].
 */
class MouseArea(val arena: VillageArena) {
    fun getHome(): Float = HOME_X

    companion object {
        const val HOME_X = -400f
    }
}

class Mouse(area: MouseArea) : ArenaActor(area.arena) {
    init {
        name = "mouse"
        setLevelId(VillageLevel.Id.ABOVE_ROAD)
    }
}

/**
 * The mouse comes out of its hole at [home], sniffs around and runs back in, off the stage.
 */
class MouseScript(private val home: Float) : ScriptArenaActor("mouse") {
    override fun onInit() {
        getArenaActor().worldX = home
        add(CowWalkTrack(home + 150f, "run"))
        addPlay("sniff")
        add(CowWalkTrack(home, "run"))
        addPlay("hide")
        startActions()
    }

    override fun doFinish() {
        super.doFinish()
        getArenaActor().removeFromParent()
    }
}
