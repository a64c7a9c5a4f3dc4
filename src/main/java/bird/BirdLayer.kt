package bird

import app.bird.Bird
import app.scenario.PlaceholderLayer
import app.scenario.VillageArena

class BirdLayer : PlaceholderLayer("birds", 0x37474F, 3000f, 600f, 110f, 120f, 30f) {

    lateinit var arena: VillageArena

    /**
     * ScenarioScene hands over its flocking birds; they are on the stage already and nothing reads
     * a flock, so none is kept.
     */
    fun addFlock(bird: Bird) {
    }
}
