package app.bird

import app.arena.script.ArenaActor
import app.scenario.FlyScript
import app.village.VillageLevel
import bird.BirdLayer
import rs.lib.mp.gl.actor.Actor
import kotlin.random.Random

/**
 * A bird of [kind] (sparrow, tit, crow...) that flies into the village.
 */
class Bird(area: BirdLayer, val kind: String) : ArenaActor(area.arena) {
    init {
        name = kind
        setLevelId(VillageLevel.Id.ROAD)
    }

    /**
     * Starts at a random edge, facing the middle.
     */
    fun pickStartPoint() {
        val fromLeft = Random.nextBoolean()
        direction = if (fromLeft) Actor.DIRECTION_RIGHT else Actor.DIRECTION_LEFT
        worldX = edgeX(if (fromLeft) Actor.DIRECTION_LEFT else Actor.DIRECTION_RIGHT)
    }

    fun isFlocking(): Boolean = kind in FLOCKING

    companion object {
        private val FLOCKING = arrayOf("sparrow", "tit", "nuthatch", "bullfinch", "pigeon")
    }
}

class BirdScript : FlyScript("bird", "fly", "land", "peck", "take_off")
