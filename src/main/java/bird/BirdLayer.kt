package bird

import app.bird.Bird
import app.scenario.VillageArena
import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

class BirdLayer : DisplayObject() {
    init {
        name = "birds"
        color = 0x37474F
        pseudoZ = 3000f
        hitRect = Rectangle(600f, 110f, 120f, 30f)
    }

    // The birds app.scenario.ScenarioScene lets in
    lateinit var arena: VillageArena
    private val flock = mutableListOf<Bird>()

    /**
     * Registers a flocking bird with the flock; birds gone from the stage leave it.
     */
    fun addFlock(bird: Bird) {
        flock.removeAll { it.isDisposed }
        flock.add(bird)
    }
}
